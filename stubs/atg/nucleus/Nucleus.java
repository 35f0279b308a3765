// Stand-in for the component container: creates components on first use from the classpath resource
// "<path>.properties" ($class, $scope, then one bean property a line), keeps global ones, hands session and
// request ones to the stores of the request that asks, and starts the components that /Initial.properties lists.
package atg.nucleus;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.xml.XMLFile;

import java.beans.Introspector;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Nucleus extends GenericService {
  public static final String SCOPE_GLOBAL = "global";
  public static final String SCOPE_SESSION = "session";
  public static final String SCOPE_REQUEST = "request";

  private static Nucleus sGlobalNucleus;

  private final Map<String, Object> mGlobals = new HashMap<>();

  /** The container, started with the components of /Initial.properties on first use. */
  public static synchronized Nucleus getGlobalNucleus() {
    if (sGlobalNucleus == null) {
      sGlobalNucleus = new Nucleus();
      sGlobalNucleus.bind(sGlobalNucleus, "/");
      Object initial = sGlobalNucleus.resolveName("/Initial");
      if (initial == null)
        sGlobalNucleus.logWarning("no /Initial.properties on the classpath");
    }
    return sGlobalNucleus;
  }

  public Object resolveName(String pName) {
    return resolveName(pName, true);
  }

  /** Resolves a path; session and request components go through the request of the call in progress. */
  public Object resolveName(String pName, boolean pCreate) {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    return resolveName(pName, request == null ? null : request.getSessionComponents(),
        request == null ? null : request.getRequestComponents(), pCreate);
  }

  /** The scope that a component's definition declares, or null when there is no definition. */
  public String getScope(String pName) {
    Properties definition = loadDefinition(normalize(pName));
    return definition == null ? null : definition.getProperty("$scope", SCOPE_GLOBAL).trim();
  }

  /**
   * Resolves a path against the global components and the given session and request stores (either may be null,
   * then components of that scope do not resolve).
   */
  public synchronized Object resolveName(String pName, Map<String, Object> pSession, Map<String, Object> pRequest,
      boolean pCreate) {
    if (pName == null || pName.trim().length() == 0)
      return null;
    String path = normalize(pName);
    if (mGlobals.containsKey(path))
      return mGlobals.get(path);
    if (pSession != null && pSession.containsKey(path))
      return pSession.get(path);
    if (pRequest != null && pRequest.containsKey(path))
      return pRequest.get(path);
    if (!pCreate)
      return null;
    Properties definition = loadDefinition(path);
    if (definition == null)
      return null;
    String scope = definition.getProperty("$scope", SCOPE_GLOBAL).trim();
    Map<String, Object> store = SCOPE_SESSION.equals(scope) ? pSession : SCOPE_REQUEST.equals(scope) ? pRequest : mGlobals;
    if (store == null)
      return null;
    return createComponent(path, definition, store, pSession, pRequest);
  }

  private static String normalize(String pName) {
    String path = pName.trim();
    if (!path.startsWith("/"))
      path = "/" + path;
    return path;
  }

  private Properties loadDefinition(String pPath) {
    // Definitions come from one classpath resource per path, whereas the platform's container
    // reads a component's properties file from each layer of its configuration path and merges
    // them, later layers overriding or adding to earlier ones.
    InputStream in = Nucleus.class.getClassLoader().getResourceAsStream(pPath.substring(1) + ".properties");
    if (in == null)
      return null;
    try (InputStream stream = in) {
      Properties definition = new Properties();
      definition.load(stream);
      return definition;
    }
    catch (IOException e) {
      logError("cannot read the definition of " + pPath, e);
      return null;
    }
  }

  private Object createComponent(String pPath, Properties pDefinition, Map<String, Object> pStore,
      Map<String, Object> pSession, Map<String, Object> pRequest) {
    String className = pDefinition.getProperty("$class");
    if (className == null) {
      logError("no $class in the definition of " + pPath);
      return null;
    }
    Object component;
    try {
      component = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
    }
    catch (Exception e) {
      logError("cannot create " + pPath + " of class " + className, e);
      return null;
    }
    if (component instanceof GenericService)
      ((GenericService) component).bind(this, pPath);
    pStore.put(pPath, component);
    // A line such as "name+=value" or "name^=other" reaches this loop under the name "name+" or
    // "name^", finds no setter and is only logged. The platform's container instead appends to the
    // value from earlier layers, or links the property to another component's property.
    for (String name : pDefinition.stringPropertyNames()) {
      if (name.startsWith("$"))
        continue;
      try {
        setProperty(component, name, pDefinition.getProperty(name), pSession, pRequest);
      }
      catch (Exception e) {
        logError("cannot set property " + name + " of " + pPath, e);
      }
    }
    if (component instanceof GenericService) {
      try {
        ((GenericService) component).startService();
      }
      catch (Exception e) {
        logError("cannot start " + pPath, e);
      }
    }
    return component;
  }

  /** Sets a bean property from its text form; component paths resolve in the given stores. */
  public void setProperty(Object pBean, String pName, String pValue, Map<String, Object> pSession,
      Map<String, Object> pRequest) throws Exception {
    Method setter = null;
    for (PropertyDescriptor descriptor : Introspector.getBeanInfo(pBean.getClass()).getPropertyDescriptors()) {
      if (descriptor.getName().equals(pName) && descriptor.getWriteMethod() != null)
        setter = descriptor.getWriteMethod();
    }
    if (setter == null) {
      String setterName = "set" + Character.toUpperCase(pName.charAt(0)) + pName.substring(1);
      for (Method method : pBean.getClass().getMethods()) {
        if (method.getName().equals(setterName) && method.getParameterCount() == 1)
          setter = method;
      }
    }
    if (setter == null)
      throw new NoSuchMethodException("no setter for property " + pName + " of " + pBean.getClass().getName());
    setter.invoke(pBean, convert(pValue.trim(), setter.getParameterTypes()[0], setter.getGenericParameterTypes()[0],
        pSession, pRequest));
  }

  private Object convert(String pValue, Class<?> pType, Type pGenericType, Map<String, Object> pSession,
      Map<String, Object> pRequest) throws Exception {
    if (pType == String.class)
      return pValue;
    if (pType.isPrimitive() || Number.class.isAssignableFrom(pType) || pType == Boolean.class || pType == Character.class) {
      if (pValue.length() == 0 && !pType.isPrimitive())
        return null;
      if (pType == boolean.class || pType == Boolean.class)
        return Boolean.valueOf(pValue);
      if (pType == char.class || pType == Character.class)
        return pValue.charAt(0);
      Class<?> wrapper = pType.isPrimitive() ? Array.get(Array.newInstance(pType, 1), 0).getClass() : pType;
      return wrapper.getMethod("valueOf", String.class).invoke(null, pValue);
    }
    if (pType == XMLFile.class)
      return pValue.length() == 0 ? null : new XMLFile(pValue);
    if (pType == Class.class)
      return pValue.length() == 0 ? null : Class.forName(pValue);
    if (pType.isArray()) {
      List<String> parts = split(pValue);
      Object array = Array.newInstance(pType.getComponentType(), parts.size());
      for (int i = 0; i < parts.size(); i++)
        Array.set(array, i, convert(parts.get(i), pType.getComponentType(), pType.getComponentType(), pSession, pRequest));
      return array;
    }
    if (Map.class.isAssignableFrom(pType)) {
      Map map = pType == Properties.class ? new Properties() : pType.isInterface() ? new LinkedHashMap()
          : (Map) pType.getDeclaredConstructor().newInstance();
      Class<?> valueType = ServiceMap.class.isAssignableFrom(pType) ? Object.class : typeArgument(pGenericType, 1);
      for (String part : split(pValue)) {
        int equals = part.indexOf('=');
        if (equals < 0)
          continue;
        String value = part.substring(equals + 1).trim();
        map.put(part.substring(0, equals).trim(), valueType == String.class ? value
            : convert(value, valueType, valueType, pSession, pRequest));
      }
      return map;
    }
    if (Collection.class.isAssignableFrom(pType)) {
      Collection collection = pType.isAssignableFrom(ArrayList.class) ? new ArrayList()
          : Set.class.isAssignableFrom(pType) && pType.isInterface() ? new LinkedHashSet()
          : (Collection) pType.getDeclaredConstructor().newInstance();
      Class<?> elementType = typeArgument(pGenericType, 0);
      for (String part : split(pValue))
        collection.add(convert(part, elementType, elementType, pSession, pRequest));
      return collection;
    }
    if (pValue.length() == 0)
      return null;
    PropertyEditor editor = PropertyEditorManager.findEditor(pType);
    if (editor != null) {
      editor.setAsText(pValue);
      return editor.getValue();
    }
    Object component = resolveName(pValue, pSession, pRequest, true);
    if (component == null)
      logWarning("unresolved component " + pValue);
    return component;
  }

  private static Class<?> typeArgument(Type pType, int pIndex) {
    if (pType instanceof ParameterizedType) {
      Type[] arguments = ((ParameterizedType) pType).getActualTypeArguments();
      if (arguments.length > pIndex && arguments[pIndex] instanceof Class)
        return (Class<?>) arguments[pIndex];
    }
    return String.class;
  }

  private static List<String> split(String pValue) {
    List<String> parts = new ArrayList<>();
    for (String part : pValue.split(","))
      if (part.trim().length() > 0)
        parts.add(part.trim());
    return parts;
  }
}
