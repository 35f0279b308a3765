// Stand-in for the platform's name context interface: a store of named elements (here a scope's components).
package atg.naming;

public interface NameContext {
  Object getElement(String pName);

  void putElement(String pName, Object pElement);
}
