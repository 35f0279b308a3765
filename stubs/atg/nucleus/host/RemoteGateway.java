// Host part of the stand-in, in place of the rich client's remoting: POST /remote/<component path>/<method> with a
// JSON array of arguments calls that public method of the component resolved through the request; the answer is
// the return value as JSON (a repository item as its asset URI; an object met again inside itself as null), or
// HTTP 500 with {"error": message}.
package atg.nucleus.host;

import atg.repository.RepositoryItem;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;
import com.fasterxml.jackson.databind.ser.ResolvableSerializer;
import com.fasterxml.jackson.databind.ser.std.BeanSerializerBase;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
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
    module.setDeserializerModifier(new BeanDeserializerModifier() {
      public JsonDeserializer<?> modifyDeserializer(DeserializationConfig pConfig, BeanDescription pBean,
          JsonDeserializer<?> pDeserializer) {
        Class<?> type = pBean.getBeanClass();
        if (!Modifier.isAbstract(type.getModifiers()) || type.isPrimitive() || type.isArray()
            || Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type))
          return pDeserializer;
        return new StdDeserializer<Object>(type) {
          public Object deserialize(JsonParser pParser, DeserializationContext pContext) throws IOException {
            Object value = AliasedObjectDeserializer.toObject(pParser.readValueAsTree());
            if (value != null && !type.isInstance(value))
              throw new IOException("an object with \"@class\" of a " + type.getName() + " is expected");
            return value;
          }
        };
      }
    });
    module.addSerializer(RepositoryItem.class, new RepositoryItemSerializer());
    module.setSerializerModifier(new BeanSerializerModifier() {
      public JsonSerializer<?> modifySerializer(SerializationConfig pConfig, BeanDescription pDescription,
          JsonSerializer<?> pSerializer) {
        return pSerializer instanceof BeanSerializerBase ? new CycleBreakingSerializer(pSerializer) : pSerializer;
      }
    });
    MAPPER.registerModule(module);
  }

  /** A repository item travels as its asset URI. */
  static class RepositoryItemSerializer extends StdSerializer<RepositoryItem> {
    RepositoryItemSerializer() {
      super(RepositoryItem.class);
    }

    public void serialize(RepositoryItem pItem, JsonGenerator pGenerator, SerializerProvider pProvider) throws IOException {
      try {
        pGenerator.writeString(AssetUtils.createAssetURI(pItem));
      }
      catch (AssetResolverException e) {
        throw new IOException(e);
      }
    }
  }

  /** An object met again inside itself (a parent that its children point back to) is written as null. */
  static class CycleBreakingSerializer extends StdSerializer<Object> implements ResolvableSerializer, ContextualSerializer {
    private static final ThreadLocal<Map<Object, Boolean>> sInProgress = ThreadLocal.withInitial(IdentityHashMap::new);
    private final JsonSerializer<Object> mSerializer;

    CycleBreakingSerializer(JsonSerializer<?> pSerializer) {
      super(Object.class);
      mSerializer = (JsonSerializer<Object>) pSerializer;
    }

    public void resolve(SerializerProvider pProvider) throws JsonMappingException {
      ((ResolvableSerializer) mSerializer).resolve(pProvider);
    }

    public JsonSerializer<?> createContextual(SerializerProvider pProvider, BeanProperty pProperty)
        throws JsonMappingException {
      JsonSerializer<?> contextual = ((ContextualSerializer) mSerializer).createContextual(pProvider, pProperty);
      return contextual == mSerializer ? this : new CycleBreakingSerializer(contextual);
    }

    public void serialize(Object pValue, JsonGenerator pGenerator, SerializerProvider pProvider) throws IOException {
      Map<Object, Boolean> inProgress = sInProgress.get();
      if (inProgress.put(pValue, Boolean.TRUE) != null) {
        pGenerator.writeNull();
        return;
      }
      try {
        mSerializer.serialize(pValue, pGenerator, pProvider);
      }
      finally {
        inProgress.remove(pValue);
      }
    }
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
