// Stand-in for the repository layer's listener to item changes of an item type.
package atg.repository;

public interface PropertiesChangedListener extends java.util.EventListener {
  void propertiesChanged(PropertiesChangedEvent pEvent);
}
