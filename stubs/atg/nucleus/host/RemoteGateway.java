// Host part of the stand-in, in place of the rich client's remoting: POST /remote/<component path>/<method> with a
// JSON array of arguments calls that public method of the component resolved through the request; the answer is
// the return value as JSON, or HTTP 500 with {"error": message}.
package atg.nucleus.host;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteGateway extends HttpServlet {
  static final ObjectMapper MAPPER = new ObjectMapper();

  static {
    MAPPER.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
    MAPPER.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    SimpleModule module = new SimpleModule();
    module.addDeserializer(Object.class, new AliasedObjectDeserializer());
    // an interface or abstract class (e.g. a list of SimpleAsset) takes the class that "@class" names
    module.setDeserializerModifier(new com.fasterxml.jackson.databind.deser.BeanDeserializerModifier() {
      public com.fasterxml.jackson.databind.JsonDeserializer<?> modifyDeserializer(
          com.fasterxml.jackson.databind.DeserializationConfig pConfig,
          com.fasterxml.jackson.databind.BeanDescription pBean, com.fasterxml.jackson.databind.JsonDeserializer<?> pDeserializer) {
        Class<?> type = pBean.getBeanClass();
        if (!Modifier.isAbstract(type.getModifiers()) || type.isPrimitive() || type.isArray()
            || java.util.Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type))
          return pDeserializer;
        return new StdDeserializer<Object>(type) {
          public Object deserialize(JsonParser pParser, DeserializationContext pContext) throws IOException {
            JsonNode node = pParser.readValueAsTree();
            Object value = AliasedObjectDeserializer.toObject(node);
            if (value != null && !type.isInstance(value))
              throw new IOException("an object with \"@class\" of a " + type.getName() + " is expected");
            return value;
          }
        };
      }
    });
    MAPPER.registerModule(module);
  }

  /** Where the target type is Object, an object with an "@class" member becomes that class, as the client's aliases do. */
  static class AliasedObjectDeserializer extends StdDeserializer<Object> {
    AliasedObjectDeserializer() {
      super(Object.class);
    }

    public Object deserialize(JsonParser pParser, DeserializationContext pContext) throws IOException {
      return toObject(pParser.readValueAsTree());
    }

    static Object toObject(JsonNode pNode) throws IOException {
      if (pNode.isObject()) {
        if (pNode.has("@class")) {
          ObjectNode copy = ((ObjectNode) pNode).deepCopy();
          String className = copy.remove("@class").asText();
          try {
            return MAPPER.treeToValue(copy, Class.forName(className));
          }
          catch (ClassNotFoundException e) {
            throw new IOException("unknown class " + className, e);
          }
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, JsonNode>> fields = pNode.fields(); fields.hasNext(); ) {
          Map.Entry<String, JsonNode> field = fields.next();
          map.put(field.getKey(), toObject(field.getValue()));
        }
        return map;
      }
      if (pNode.isArray()) {
        List<Object> list = new ArrayList<>();
        for (JsonNode element : pNode)
          list.add(toObject(element));
        return list;
      }
      if (pNode.isNull() || pNode.isMissingNode())
        return null;
      return MAPPER.treeToValue(pNode, nodeType(pNode));
    }

    private static Class<?> nodeType(JsonNode pNode) {
      if (pNode.isBoolean())
        return Boolean.class;
      if (pNode.isInt())
        return Integer.class;
      if (pNode.isIntegralNumber())
        return Long.class;
      if (pNode.isNumber())
        return Double.class;
      return String.class;
    }
  }

  protected void doPost(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
    DynamoHttpServletRequest request = new DynamoHttpServletRequest(pRequest);
    DynamoHttpServletRequest previous = ServletUtil.getCurrentRequest();
    ServletUtil.setCurrentRequest(request);
    pResponse.setContentType("application/json;charset=UTF-8");
    try {
      String path = pRequest.getPathInfo() == null ? "" : pRequest.getPathInfo();
      int slash = path.lastIndexOf('/');
      if (slash <= 0)
        throw new IllegalArgumentException("expected /remote/<component path>/<method>");
      String methodName = path.substring(slash + 1);
      Object component = request.resolveName(path.substring(0, slash));
      if (component == null)
        throw new IllegalArgumentException("no component " + path.substring(0, slash));
      JsonNode body = MAPPER.readTree(pRequest.getInputStream());
      List<JsonNode> arguments = new ArrayList<>();
      if (body != null && body.isArray())
        body.forEach(arguments::add);
      Object result = invoke(component, methodName, arguments);
      MAPPER.writeValue(pResponse.getOutputStream(), result);
    }
    catch (Throwable e) {
      Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
      System.err.println("**** Error\tremote call " + pRequest.getPathInfo() + "\t" + cause);
      cause.printStackTrace();
      pResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      Map<String, String> error = new LinkedHashMap<>();
      error.put("error", cause.getMessage() == null ? cause.toString() : cause.getMessage());
      MAPPER.writeValue(pResponse.getOutputStream(), error);
    }
    finally {
      ServletUtil.setCurrentRequest(previous);
    }
  }

  /** Calls the public method of that name and argument count whose parameters the arguments convert to. */
  static Object invoke(Object pComponent, String pMethodName, List<JsonNode> pArguments) throws Throwable {
    IllegalArgumentException mismatch = null;
    for (Method method : pComponent.getClass().getMethods()) {
      if (!method.getName().equals(pMethodName) || method.getParameterCount() != pArguments.size()
          || Modifier.isStatic(method.getModifiers()))
        continue;
      Object[] values = new Object[pArguments.size()];
      try {
        for (int i = 0; i < values.length; i++)
          values[i] = MAPPER.convertValue(pArguments.get(i),
              MAPPER.getTypeFactory().constructType(method.getGenericParameterTypes()[i]));
      }
      catch (IllegalArgumentException e) {
        mismatch = e;
        continue;
      }
      return method.invoke(pComponent, values);
    }
    if (mismatch != null)
      throw mismatch;
    throw new NoSuchMethodException(pMethodName + " with " + pArguments.size() + " arguments on "
        + pComponent.getClass().getName());
  }
}
