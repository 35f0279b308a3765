// Stand-in for the platform's group property: the display name of the category of group properties.
package atg.repository.groups;

public class GroupProperty {
  public static String getPropertyCategoryDisplayName() {
    return "Groups";
  }
}
