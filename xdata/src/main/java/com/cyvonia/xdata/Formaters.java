package com.cyvonia.xdata;

import java.text.MessageFormat;

/**
 * 格式化助手
 *
 */
public class Formaters {

    /** 表字段组合 */
    public static final MessageFormat FORMATER_TABLE_FIELD = new MessageFormat("{0}.{1}"); //$NON-NLS-1$

    /** 实体属性组合 */
    public static final MessageFormat FORMATER_ENTITY_PROPERTY = new MessageFormat("{0}[{1}]"); //$NON-NLS-1$

    /**
     * 格式化属性
     * @param propertyName 属性名
     * @param entityName 实体名
     * @param keyValues 键值
     * @return 属性描述
     */
    public static String formatProperty(String propertyName, String entityName, IDataValue[] keyValues) {
        StringBuilder buffer = new StringBuilder();
        formatProperty(buffer, propertyName, entityName, keyValues);
        return buffer.toString();
    }

    /**
     * 格式化属性
     * @param buffer 缓冲区
     * @param propertyName 属性名
     * @param entityName 实体名
     * @param keyValues 键值集合
     */
    public static void formatProperty(StringBuilder buffer, String propertyName, String entityName,
            IDataValue[] keyValues) {
        // A null entity or property name is appended as the text "null".
        buffer.append(entityName).append('[').append(propertyName);
        // Null or empty key values give just "E[P]"; otherwise each value follows a comma, e.g.
        // "E[P,k1,k2]".
        if ((keyValues != null) && (keyValues.length != 0)) {
            for (int i = 0; i < keyValues.length; i++) {
                buffer.append(',');
                // This overload lets each value render itself, while the StringBuffer overload
                // writes name=value, so the two outputs differ. A null element throws here.
                keyValues[i].toString(buffer);
            }
        }
        buffer.append(']');
    }

    /**
     * 格式化属性
     * @param buffer 缓冲区
     * @param propertyName 属性名
     * @param entityName 实体名
     * @param keyValues 键值集合
     */
    public static void formatProperty(StringBuffer buffer, String propertyName, String entityName,
            IDataValue[] keyValues) {
        buffer.append(entityName).append('[').append(propertyName);
        if ((keyValues != null) && (keyValues.length != 0)) {
            for (int i = 0; i < keyValues.length; i++) {
                buffer.append(',');
                IDataValue value = keyValues[i];
                buffer.append(value.getName()).append('=');
                if (value.isNull()) {
                    buffer.append("null"); //$NON-NLS-1$
                } else {
                    // The value is written through its String.valueOf form.
                    buffer.append(value.getValue());
                }
            }
        }
        buffer.append(']');
    }

    /**
     * 格式化字符串
     * @param pattern 模式
     * @param objects 参数序列
     * @return 格式化后的字符串
     */
    public static String format(String pattern, Object... objects) {
        // The pattern is parsed on each call, and a single apostrophe starts quoting, so a literal
        // one must be written as ''.
        return MessageFormat.format(pattern, objects);
    }

    /**
     * 格式化字符串
     * @param formater 格式化器
     * @param objects 参数序列
     * @return 格式化后的字符串
     */
    public static String format(MessageFormat formater, Object... objects) {
        // The varargs array is the argument array itself, so {0} takes objects[0].
        return formater.format(objects, new StringBuffer(), null).toString();
    }

}
