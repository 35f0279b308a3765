// Stand-in for the repository layer's RQL statement: parses the RQL that the code and configuration use and runs
// it on a view. Grammar (keywords in any case):
//   statement := expr [ORDER BY path [SORT] [ASC|DESC] [CASE IGNORECASE] {, ...}] [RANGE [start] [+count]]
//   expr      := and {OR and};  and := not {AND not};  not := NOT not | primary
//   primary   := ( expr ) | ALL | ID IN list
//              | path (= | != | <> | < | <= | > | >=) value
//              | path (CONTAINS | STARTS WITH | ENDS WITH) [IGNORECASE] value
//              | path INCLUDES [ALL | ANY] value | path INCLUDES ITEM ( expr )
//              | path IS [NOT] NULL
//   value     := "text" | number | TRUE | FALSE | ?n | list;  list := { value {, value} } | ?n
package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Parses only the grammar listed above; forms that the platform's RQL also accepts, such as COUNT,
 * MATCHES or IN FOLDERS, fail here with a RepositoryException.
 */
public class RqlStatement {
  private final RqlQuery mQuery;
  private final List<SortDirective> mSortDirectives;
  private final int mRangeStart;
  private final int mRangeCount;

  private RqlStatement(RqlQuery pQuery, List<SortDirective> pSortDirectives, int pRangeStart, int pRangeCount) {
    mQuery = pQuery;
    mSortDirectives = pSortDirectives;
    mRangeStart = pRangeStart;
    mRangeCount = pRangeCount;
  }

  public static RqlStatement parseRqlStatement(String pText) throws RepositoryException {
    return new Parser(pText).parseStatement();
  }

  public RqlQuery getQuery() { return mQuery; }

  public SortDirectives getSortDirectives() {
    SortDirectives directives = new SortDirectives();
    for (SortDirective directive : mSortDirectives)
      directives.addDirective(directive);
    return directives;
  }

  /** Runs the statement on the view (its ORDER BY and RANGE apply); an empty array when nothing matches. */
  public RepositoryItem[] executeQuery(RepositoryView pView, Object[] pParameters) throws RepositoryException {
    Query query = mQuery.createQuery(pView.getQueryBuilder(), pView, pParameters);
    int end = mRangeCount < 0 ? -1 : mRangeStart + mRangeCount;
    return pView.executeQuery(query, new QueryOptions(mRangeStart, end, getSortDirectives(), null));
  }

  public int executeCountQuery(RepositoryView pView, Object[] pParameters) throws RepositoryException {
    return pView.executeCountQuery(mQuery.createQuery(pView.getQueryBuilder(), pView, pParameters));
  }

  public String toString() { return mQuery.toString(); }

  /** A value of the statement: a constant, or a parameter read when the query is built. */
  private interface Value {
    Object get(Object[] pParameters) throws RepositoryException;
  }

  private static class Parser {
    private final String mText;
    private final List<String> mTokens = new ArrayList<>();
    private final List<Boolean> mQuoted = new ArrayList<>();
    private int mPosition;

    Parser(String pText) throws RepositoryException {
      mText = pText == null ? "" : pText;
      tokenize();
    }

    private RepositoryException error(String pMessage) {
      return new RepositoryException("RQL: " + pMessage + " at token " + mPosition + " in: " + mText);
    }

    private void tokenize() throws RepositoryException {
      String text = mText;
      int i = 0;
      while (i < text.length()) {
        char c = text.charAt(i);
        if (Character.isWhitespace(c)) {
          i++;
        }
        else if (c == '"' || c == '\'') {
          StringBuilder value = new StringBuilder();
          int j = i + 1;
          for (; j < text.length() && text.charAt(j) != c; j++) {
            if (text.charAt(j) == '\\' && j + 1 < text.length())
              j++;
            value.append(text.charAt(j));
          }
          if (j >= text.length())
            throw new RepositoryException("RQL: unterminated string in: " + text);
          add(value.toString(), true);
          i = j + 1;
        }
        else if ("(){},".indexOf(c) >= 0) {
          add(String.valueOf(c), false);
          i++;
        }
        else if (c == '!' || c == '<' || c == '>' || c == '=') {
          String two = i + 1 < text.length() ? text.substring(i, i + 2) : "";
          if (two.equals("!=") || two.equals("<=") || two.equals(">=") || two.equals("<>")) {
            add(two, false);
            i += 2;
          }
          else if (c == '!') {
            throw new RepositoryException("RQL: unexpected ! in: " + text);
          }
          else {
            add(String.valueOf(c), false);
            i++;
          }
        }
        else if (c == '?') {
          int j = i + 1;
          while (j < text.length() && Character.isDigit(text.charAt(j)))
            j++;
          add(text.substring(i, j), false);
          i = j;
        }
        else {
          int j = i;
          while (j < text.length() && !Character.isWhitespace(text.charAt(j)) && "(){},!<>=\"'".indexOf(text.charAt(j)) < 0)
            j++;
          add(text.substring(i, j), false);
          i = j;
        }
      }
    }

    private void add(String pToken, boolean pQuoted) {
      mTokens.add(pToken);
      mQuoted.add(pQuoted);
    }

    private String peek() { return mPosition < mTokens.size() ? mTokens.get(mPosition) : null; }
    private String peek(int pAhead) { return mPosition + pAhead < mTokens.size() ? mTokens.get(mPosition + pAhead) : null; }
    private boolean quoted() { return mPosition < mQuoted.size() && mQuoted.get(mPosition); }

    private boolean isKeyword(String pKeyword) {
      return peek() != null && !quoted() && peek().equalsIgnoreCase(pKeyword);
    }

    private boolean accept(String pKeyword) {
      if (isKeyword(pKeyword)) {
        mPosition++;
        return true;
      }
      return false;
    }

    private void expect(String pKeyword) throws RepositoryException {
      if (!accept(pKeyword))
        throw error("expected " + pKeyword + " but found " + peek());
    }

    RqlStatement parseStatement() throws RepositoryException {
      RqlQuery.Node root = parseOr();
      List<SortDirective> directives = new ArrayList<>();
      int start = 0;
      int count = -1;
      if (accept("ORDER")) {
        expect("BY");
        do {
          SortDirective directive = new SortDirective(parsePath(), SortDirective.DIR_ASCENDING);
          accept("SORT");
          if (accept("DESC"))
            directive.setSortDirection(SortDirective.DIR_DESCENDING);
          else
            accept("ASC");
          if (accept("CASE")) {
            expect("IGNORECASE");
            directive.setSortCaseSensitive(false);
          }
          directives.add(directive);
        } while (accept(","));
      }
      if (accept("RANGE")) {
        StringBuilder range = new StringBuilder();
        while (peek() != null)
          range.append(mTokens.get(mPosition++));
        String text = range.toString();
        int plus = text.indexOf('+');
        String first = plus < 0 ? text : text.substring(0, plus);
        String second = plus < 0 ? "" : text.substring(plus + 1);
        if (first.length() > 0)
          start = parseInt(first);
        if (second.length() > 0)
          count = parseInt(second);
      }
      if (peek() != null)
        throw error("unexpected " + peek());
      return new RqlStatement(new RqlQuery(root, mText), directives, start, count);
    }

    private int parseInt(String pText) throws RepositoryException {
      try {
        return Integer.parseInt(pText.trim());
      }
      catch (NumberFormatException e) {
        throw error("expected a number but found " + pText);
      }
    }

    private RqlQuery.Node parseOr() throws RepositoryException {
      List<RqlQuery.Node> nodes = new ArrayList<>();
      nodes.add(parseAnd());
      while (accept("OR"))
        nodes.add(parseAnd());
      if (nodes.size() == 1)
        return nodes.get(0);
      return (pBuilder, pView, pParameters) -> pBuilder.createOrQuery(buildAll(nodes, pBuilder, pView, pParameters));
    }

    private RqlQuery.Node parseAnd() throws RepositoryException {
      List<RqlQuery.Node> nodes = new ArrayList<>();
      nodes.add(parseNot());
      while (accept("AND"))
        nodes.add(parseNot());
      if (nodes.size() == 1)
        return nodes.get(0);
      return (pBuilder, pView, pParameters) -> pBuilder.createAndQuery(buildAll(nodes, pBuilder, pView, pParameters));
    }

    private static Query[] buildAll(List<RqlQuery.Node> pNodes, QueryBuilder pBuilder, RepositoryView pView,
        Object[] pParameters) throws RepositoryException {
      Query[] queries = new Query[pNodes.size()];
      for (int i = 0; i < queries.length; i++)
        queries[i] = pNodes.get(i).build(pBuilder, pView, pParameters);
      return queries;
    }

    private RqlQuery.Node parseNot() throws RepositoryException {
      if (accept("NOT")) {
        RqlQuery.Node node = parseNot();
        return (pBuilder, pView, pParameters) -> pBuilder.createNotQuery(node.build(pBuilder, pView, pParameters));
      }
      return parsePrimary();
    }

    private RqlQuery.Node parsePrimary() throws RepositoryException {
      if (accept("(")) {
        RqlQuery.Node node = parseOr();
        expect(")");
        return node;
      }
      if (accept("ALL"))
        return (pBuilder, pView, pParameters) -> pBuilder.createUnconstrainedQuery();
      if (isKeyword("ID") && "IN".equalsIgnoreCase(peek(1))) {
        mPosition += 2;
        Value ids = parseValue();
        return (pBuilder, pView, pParameters) -> {
          List<String> list = new ArrayList<>();
          for (Object id : elements(ids.get(pParameters)))
            list.add(id instanceof RepositoryItem ? ((RepositoryItem) id).getRepositoryId() : String.valueOf(id));
          return pBuilder.createIdMatchingQuery(list.toArray(new String[0]));
        };
      }
      String path = parsePath();
      String token = peek();
      if (token == null)
        throw error("expected an operator after " + path);
      int comparison = comparison(token);
      if (comparison >= 0 && !quoted()) {
        mPosition++;
        Value value = parseValue();
        return (pBuilder, pView, pParameters) -> pBuilder.createComparisonQuery(property(pBuilder, path),
            pBuilder.createConstantQueryExpression(value.get(pParameters)), comparison);
      }
      int pattern = -1;
      if (accept("CONTAINS"))
        pattern = QueryBuilder.CONTAINS;
      else if (accept("STARTS")) {
        expect("WITH");
        pattern = QueryBuilder.STARTS_WITH;
      }
      else if (accept("ENDS")) {
        expect("WITH");
        pattern = QueryBuilder.ENDS_WITH;
      }
      if (pattern >= 0) {
        int operation = pattern;
        boolean ignoreCase = accept("IGNORECASE");
        Value value = parseValue();
        return (pBuilder, pView, pParameters) -> pBuilder.createPatternMatchQuery(property(pBuilder, path),
            pBuilder.createConstantQueryExpression(value.get(pParameters)), operation, ignoreCase);
      }
      if (accept("INCLUDES")) {
        if (accept("ITEM")) {
          expect("(");
          RqlQuery.Node nested = parseOr();
          expect(")");
          return (pBuilder, pView, pParameters) -> {
            RepositoryView itemView = itemView(pView, path);
            Query itemQuery = nested.build(itemView.getQueryBuilder(), itemView, pParameters);
            return pBuilder.createIncludesItemQuery(property(pBuilder, path), itemQuery);
          };
        }
        boolean any = accept("ANY");
        if (!any)
          accept("ALL");
        Value value = parseValue();
        return (pBuilder, pView, pParameters) -> {
          QueryExpression values = pBuilder.createConstantQueryExpression(value.get(pParameters));
          return any ? pBuilder.createIncludesAnyQuery(property(pBuilder, path), values)
              : pBuilder.createIncludesQuery(property(pBuilder, path), values);
        };
      }
      if (accept("IS")) {
        boolean not = accept("NOT");
        expect("NULL");
        return (pBuilder, pView, pParameters) -> {
          Query isNull = pBuilder.createIsNullQuery(property(pBuilder, path));
          return not ? pBuilder.createNotQuery(isNull) : isNull;
        };
      }
      throw error("unknown operator " + token + " after " + path);
    }

    private static int comparison(String pToken) {
      switch (pToken) {
        case "=": return QueryBuilder.EQUALS;
        case "!=": case "<>": return QueryBuilder.NOT_EQUALS;
        case "<": return QueryBuilder.LESS_THAN;
        case "<=": return QueryBuilder.LESS_THAN_OR_EQUALS;
        case ">": return QueryBuilder.GREATER_THAN;
        case ">=": return QueryBuilder.GREATER_THAN_OR_EQUALS;
        default: return -1;
      }
    }

    private String parsePath() throws RepositoryException {
      String token = peek();
      if (token == null || quoted() || "(){},=!=<><=>=".contains(token) || token.startsWith("?"))
        throw error("expected a property name but found " + token);
      mPosition++;
      return token;
    }

    private Value parseValue() throws RepositoryException {
      String token = peek();
      if (token == null)
        throw error("expected a value");
      if (quoted()) {
        mPosition++;
        return pParameters -> token;
      }
      if (token.equals("{")) {
        mPosition++;
        List<Value> values = new ArrayList<>();
        if (!accept("}")) {
          do {
            values.add(parseValue());
          } while (accept(","));
          expect("}");
        }
        return pParameters -> {
          List<Object> list = new ArrayList<>();
          for (Value value : values)
            list.add(value.get(pParameters));
          return list.toArray();
        };
      }
      mPosition++;
      if (token.startsWith("?")) {
        int index = parseInt(token.substring(1));
        return pParameters -> {
          if (index >= pParameters.length)
            throw new RepositoryException("RQL: no parameter ?" + index + " in: " + mText);
          return pParameters[index];
        };
      }
      if (token.equalsIgnoreCase("TRUE") || token.equalsIgnoreCase("FALSE")) {
        Boolean value = Boolean.valueOf(token.toLowerCase());
        return pParameters -> value;
      }
      try {
        Object number = token.contains(".") || token.contains("e") || token.contains("E") ? (Object) Double.valueOf(token)
            : (Object) Long.valueOf(token);
        return pParameters -> number;
      }
      catch (NumberFormatException e) {
        throw error("expected a value but found " + token);
      }
    }

    private static QueryExpression property(QueryBuilder pBuilder, String pPath) throws RepositoryException {
      return pBuilder.createPropertyQueryExpression(pPath);
    }

    /** The view of the item type that a path of item properties leads to. */
    private static RepositoryView itemView(RepositoryView pView, String pPath) throws RepositoryException {
      RepositoryItemDescriptor descriptor = pView.getItemDescriptor();
      for (String name : pPath.split("\\.")) {
        RepositoryPropertyDescriptor property = (RepositoryPropertyDescriptor) descriptor.getPropertyDescriptor(name);
        if (property == null)
          throw new RepositoryException("RQL: no property " + name + " in item type " + descriptor.getItemDescriptorName());
        descriptor = property.getComponentItemDescriptor() != null ? property.getComponentItemDescriptor()
            : property.getPropertyItemDescriptor();
        if (descriptor == null)
          throw new RepositoryException("RQL: property " + name + " does not hold items");
      }
      return descriptor.getRepositoryView();
    }

    private static List<Object> elements(Object pValue) {
      List<Object> list = new ArrayList<>();
      if (pValue instanceof Collection)
        list.addAll((Collection) pValue);
      else if (pValue != null && pValue.getClass().isArray())
        for (int i = 0; i < Array.getLength(pValue); i++)
          list.add(Array.get(pValue, i));
      else if (pValue != null)
        list.add(pValue);
      return list;
    }
  }
}
