// Stand-in for the outside formula engine com.cyvonia.expression: parses formulas into nodes.
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.BracketNode;
import com.cyvonia.expression.nodes.CheckExpression;
import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.expression.nodes.Expression;
import com.cyvonia.expression.nodes.FunctionNode;
import com.cyvonia.expression.nodes.IfThenElseNode;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.nodes.OperatorNode;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.expression.nodes.VoidNode;
import com.cyvonia.expression.operators.Operator;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.token.TokenList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The syntax:
 * <ul>
 * <li>constants 12, 1.5, "text" (no escapes), TRUE, FALSE, NULL; keywords in any case;</li>
 * <li>references Table.Field or Name, resolved by the priority DynamicDataFinder, each with an optional
 * qualifier list ref[item, ...] whose bare names go to the reference's substitute parser;</li>
 * <li>calls NAME(args) of the syntax's functions; a bare name the finder does not know may name a
 * function called without arguments;</li>
 * <li>operators, loosest first: OR; AND; NOT; = &lt;&gt; != &lt; &lt;= &gt; &gt;=; + -; * /; prefix -;</li>
 * <li>IF cond [THEN x] [ELSE y], where an absent branch is VoidNode.VOID;</li>
 * <li>several statements (calculate and check) split by ";" or by a line break where the statement
 * can't go on; in calculate statements "=" at the top (also of a THEN or ELSE) assigns.</li>
 * </ul>
 */
public class Parser {

	public static final ExpressionSyntax DEFAULT_SYNTAX = createDefaultSyntax();

	private static final Pattern TOKEN = Pattern.compile(
			"\\s*(\"[^\"]*\"|\\d+(?:\\.\\d+)?|[\\p{L}_][\\p{L}\\p{Nd}_]*|<=|>=|<>|!=|\\S|\\z)");
	private static final Set<String> KEYWORDS = Set.of("AND", "OR", "NOT", "IF", "THEN", "ELSE", "TRUE", "FALSE", "NULL");
	private static final Map<String, Operator> BINARY = new HashMap<>();

	static {
		for (Operator operator : EnumSet.range(Operator.EQ, Operator.OR)) {
			BINARY.put(operator.getSign(), operator);
		}
		BINARY.put("!=", Operator.NE);
	}

	private final ExpressionSyntax syntax;
	private boolean autoUpper;
	private DynamicDataFinder finder;
	private String formula;
	private TokenList tokens;
	private int pos;
	/** The substitute parser and the items of the qualifier list being parsed. */
	private LocalParser local;
	private NodeList items;

	public static ExpressionSyntax createDefaultSyntax() {
		return new ExpressionSyntax(false);
	}

	/** A syntax whose decimal constants are exact. */
	public static ExpressionSyntax createPrecisionSyntax() {
		return new ExpressionSyntax(true);
	}

	public Parser(ExpressionSyntax syntax) {
		this.syntax = syntax;
	}

	/** Whether names reach the finder in upper case. */
	public void setAutoUpper(boolean autoUpper) {
		this.autoUpper = autoUpper;
	}

	/** This parser has no tolerant mode: every error throws. */
	public void setFaultTolerantMode(boolean tolerant) {
	}

	public void registerPriorityDataFinder(DynamicDataFinder finder) {
		this.finder = finder;
	}

	public Expression parseEvalExpression(String formula) throws ExpressionException {
		return parseSingle(formula);
	}

	public Expression parseCondExpression(String formula) throws ExpressionException {
		return parseSingle(formula);
	}

	public List<Expression> parseCalcExpression(String formula) throws ExpressionException {
		return parseStatements(formula, true);
	}

	/** @param option not used */
	public List<Expression> parseCheckExpression(String formula, Object option) throws ExpressionException {
		return parseStatements(formula, false);
	}

	private Expression parseSingle(String formula) throws ExpressionException {
		begin(formula);
		Node main = parseExpression(0);
		if (!atEnd()) {
			throw unexpected();
		}
		return new Expression(main.getToken(), main);
	}

	private List<Expression> parseStatements(String formula, boolean calc) throws ExpressionException {
		begin(formula);
		List<Expression> statements = new ArrayList<>();
		while (!atEnd()) {
			if (take(";")) {
				continue;
			}
			Node main = calc ? parseCalcStatement() : parseExpression(0);
			statements.add(calc ? new Expression(main.getToken(), main) : new CheckExpression(main.getToken(), main));
			String gap = formula.substring(tokens.get(pos - 1).stopPos, current().startPos);
			if (!atEnd() && !is(";") && gap.indexOf('\n') < 0 && gap.indexOf('\r') < 0) {
				throw unexpected();
			}
		}
		return statements;
	}

	private void begin(String formula) {
		this.formula = formula;
		tokens = new TokenList();
		pos = 0;
		local = null;
		items = null;
		Matcher matcher = TOKEN.matcher(formula);
		do {
			// Always matches: any other character is a token of its own, and the end an empty one.
			matcher.region(tokens.isEmpty() ? 0 : matcher.end(), formula.length()).lookingAt();
			tokens.add(new Token(matcher.start(1), matcher.end(1), matcher.group(1)));
		} while (!matcher.group(1).isEmpty());
	}

	private Node parseCalcStatement() throws ExpressionException {
		int start = current().startPos;
		if (take("IF")) {
			return parseIf(start, true);
		}
		Node target = parseBinary(parseUnary(), 5);
		if (!take("=")) {
			return parseBinary(target, 0);
		}
		Node source = parseExpression(0);
		return new OperatorNode(span(start), Operator.ASSIGN, target, source);
	}

	private Node parseIf(int start, boolean calc) throws ExpressionException {
		Node condition = parseExpression(0);
		Node thenNode = !take("THEN") ? VoidNode.VOID : calc ? parseCalcStatement() : parseExpression(0);
		Node elseNode = !take("ELSE") ? VoidNode.VOID : calc ? parseCalcStatement() : parseExpression(0);
		return new IfThenElseNode(span(start), condition, thenNode, elseNode);
	}

	private Node parseExpression(int precedence) throws ExpressionException {
		return parseBinary(parseUnary(), precedence);
	}

	/** Takes the binary operators that bind at least as tight as precedence after left. */
	private Node parseBinary(Node left, int precedence) throws ExpressionException {
		while (true) {
			Operator operator = BINARY.get(current().data.toUpperCase(Locale.ROOT));
			int p = operator == null ? -1 : switch (operator) {
			case OR -> 1;
			case AND -> 2;
			case ADD, SUB -> 5;
			case MUL, DIV -> 6;
			default -> 4;
			};
			if (p < precedence) {
				return left;
			}
			pos++;
			Node right = parseExpression(p + 1);
			left = new OperatorNode(span(left.getToken().startPos), operator, left, right);
		}
	}

	private Node parseUnary() throws ExpressionException {
		int start = current().startPos;
		Operator prefix = take("-") ? Operator.NEG : take("NOT") ? Operator.NOT : null;
		if (prefix == null) {
			return parsePrimary();
		}
		Node operand = prefix == Operator.NEG ? parseUnary() : parseExpression(4);
		return new OperatorNode(span(start), prefix, VoidNode.VOID, operand);
	}

	private Node parsePrimary() throws ExpressionException {
		Token token = current();
		String text = token.data;
		if (take("(")) {
			Node node = parseExpression(0);
			expect(")");
			return new BracketNode(span(token.startPos), node);
		} else if (text.length() > 1 && text.charAt(0) == '"') {
			pos++;
			return new StaticDataNode(token, new StringData(text.substring(1, text.length() - 1), 0d, null));
		} else if (!text.isEmpty() && Character.isDigit(text.charAt(0))) {
			pos++;
			return new StaticDataNode(token, number(text));
		} else if (take("TRUE") || take("FALSE")) {
			return new StaticDataNode(token, new BoolData(text.equalsIgnoreCase("TRUE"), false));
		} else if (take("NULL")) {
			return new StaticDataNode(token, VoidData.VOID);
		} else if (take("IF")) {
			return parseIf(token.startPos, false);
		} else if (!isWord(text) || KEYWORDS.contains(text.toUpperCase(Locale.ROOT))) {
			throw unexpected();
		}
		pos++;
		return parseName(token);
	}

	/** A call, a name of the substitute parser, or a reference with its qualifier list. */
	private Node parseName(Token token) throws ExpressionException {
		String name = autoUpper ? token.data.toUpperCase(Locale.ROOT) : token.data;
		Function function = syntax.findFunction(token.data);
		if (take("(")) {
			if (function == null) {
				throw new ParseException(token, "Unknown function " + token.data);
			}
			NodeList parameters = new NodeList();
			if (!take(")")) {
				do {
					parameters.add(parseExpression(0));
				} while (take(","));
				expect(")");
			}
			return new FunctionNode(span(token.startPos), function, parameters);
		} else if (local != null && !is(".") && local.accept(tokens, name, items.isEmpty() ? null : items.get(items.size() - 1))) {
			return local.createNode(token, name);
		}
		String group = null;
		if (take(".")) {
			if (!isWord(current().data)) {
				throw unexpected();
			}
			group = name;
			name = autoUpper ? current().data.toUpperCase(Locale.ROOT) : current().data;
			pos++;
		}
		DynamicDataNode node = finder != null ? finder.findItem(group, name) : null;
		if (node == null && group == null && function != null) {
			return new FunctionNode(token, function, new NodeList());
		} else if (node == null) {
			throw new ParseException(span(token.startPos), "Unknown name " + span(token.startPos).data);
		}
		if (is("[")) {
			parseQualifiers(node);
		}
		node.setToken(span(token.startPos));
		return node;
	}

	private void parseQualifiers(DynamicDataNode node) throws ExpressionException {
		LocalParser outerLocal = local;
		NodeList outerItems = items;
		NodeList list = new NodeList();
		local = node.getSubstituteParser();
		items = list;
		pos++;
		do {
			list.add(parseExpression(0));
		} while (take(","));
		expect("]");
		local = outerLocal;
		items = outerItems;
		node.applySpecification(list);
	}

	private AbstractData number(String text) {
		if (text.indexOf('.') < 0) {
			return new IntData(Long.parseLong(text), false, 0, null);
		}
		return syntax.precision ? new CurrencyData(new BigDecimal(text), 0, null) : new FloatData(Double.parseDouble(text), false, 0d, null);
	}

	private static boolean isWord(String text) {
		return !text.isEmpty() && (Character.isLetter(text.charAt(0)) || text.charAt(0) == '_');
	}

	private Token current() {
		return tokens.get(pos);
	}

	private boolean atEnd() {
		return pos == tokens.size() - 1;
	}

	private boolean is(String text) {
		return current().data.equalsIgnoreCase(text);
	}

	private boolean take(String text) {
		if (is(text)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String text) throws ParseException {
		if (!take(text)) {
			throw unexpected();
		}
	}

	private ParseException unexpected() {
		Token token = current();
		return new ParseException(token, token.data.isEmpty() ? "Unexpected end of the formula"
				: "Unexpected \"" + token.data + "\" at position " + token.startPos);
	}

	/** The span from start to the end of the last token taken. */
	private Token span(int start) {
		int stop = tokens.get(pos - 1).stopPos;
		return new Token(start, stop, formula.substring(start, stop));
	}
}
