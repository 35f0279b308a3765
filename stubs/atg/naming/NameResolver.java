// Stand-in for the platform's name resolver interface: something that turns a component path into the component.
package atg.naming;

public interface NameResolver {
  Object resolveName(String pName);
}
