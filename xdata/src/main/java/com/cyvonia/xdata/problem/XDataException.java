package com.cyvonia.xdata.problem;

/**
 * Checked exception, so callers must catch or declare it; the constructors only forward to
 * Exception and add no state.
 */
public class XDataException extends Exception {

	/**
	 * Keep this value unchanged while the class stays compatible, or previously serialized
	 * instances will fail to deserialize.
	 */
	private static final long serialVersionUID = 2824249863822240293L;

	/**
	* Constructs an {@code XDataException}
	* that does not contain a detail message.
	* The cause is not initialized.
	*/
	public XDataException() {
	}
	
	 /**
     * Constructs an {@code XDataException} with the specified detail message.
     * The cause is not initialized.
     *
     * @param   message   the detail message. The detail message is saved for
     *                    later retrieval by the {@link #getMessage()} method.
     */
	public XDataException(String message) {
		// A null message is accepted and getMessage then returns null; the cause is left unset, so
		// initCause can still be called once later.
		super(message);
	}

	/**
     * Constructs an {@code XDataException} with the specified cause and a
     * detail message of {@code (cause==null ? null : cause.toString())} (which
     * typically contains the class and detail message of {@code cause}).  This
     * constructor is useful for exceptions that are little more
     * than wrappers for other throwables.
     *
     * @param  cause the cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).  (A {@code null} value is permitted,
     *         and indicates that the cause is nonexistent or unknown.)
     */
	public XDataException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Constructs an {@code XDataException} with the specified detail message
     * and cause.  <p> Note that the detail message associated with
     * {@code cause} is <i>not</i> automatically incorporated into this
     * exception's detail message.
	 * 
	 * @param message the detail message (which is saved for later retrieval
     *         by the {@link #getMessage()} method).
     * @param cause the cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).  (A <tt>null</tt> value is
     *         permitted, and indicates that the cause is nonexistent or
     *         unknown.)
	 */
	public XDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
