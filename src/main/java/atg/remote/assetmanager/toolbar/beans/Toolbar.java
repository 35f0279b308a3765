/*
 * Holds the contents of one toolbar definition as a plain bean. Each property is a field with a
 * getter and setter and no other logic, so nothing here checks, merges or orders elements. Getters
 * return the stored arrays themselves, and setters keep the caller's array reference, so this bean
 * and whatever filled it share the same arrays.
 */
package atg.remote.assetmanager.toolbar.beans;

/**
 * The root of a toolbar definition file: the formatter that resolves label resources, the
 * default sort property and filter type, and every toolbar element the file defines. The arrays
 * start empty, so a file may leave any kind of element out.
 */
public class Toolbar
{
  //-------------------------------------
  // instance variables
  //-------------------------------------

  String mResourceFormatter;

  /**
   * Stored as given; nothing here checks it against the sort options.
   */
  String mDefaultSortProperty;

  String mFilterType;

  /**
   * Each zero-length default makes a getter return an empty array rather than null until a setter
   * runs, so callers can loop without a null check.
   */
  OperationDefinition[] mOperations = new OperationDefinition[0];

  OperationMenu[] mOperationMenus = new OperationMenu[0];

  OperationSubMenu[] mOperationSubMenus = new OperationSubMenu[0];

  OperationMenuAdjustments[] mOperationMenuAdjustments = new OperationMenuAdjustments[0];

  SortOptions[] mSortOptions = new SortOptions[0];

  FilterOptions[] mFilterOptions = new FilterOptions[0];

  TaxonomyOptions[] mTaxonomyOptions = new TaxonomyOptions[0];

  /**
   * Package-private fields like these can be read and written by other classes in this package
   * without going through the accessors.
   */
  ViewSwitcher[] mViewSwitchers = new ViewSwitcher[0];


  //-------------------------------------
  // accessor methods
  //-------------------------------------

  /**
   * The Nucleus path of the MultiBundleFormatter for the label and header resources.
   */
  public String getResourceFormatter()
  {
    return mResourceFormatter;
  }

  public void setResourceFormatter( String pResourceFormatter )
  {
    mResourceFormatter = pResourceFormatter;
  }

  public String getDefaultSortProperty()
  {
    return mDefaultSortProperty;
  }

  public void setDefaultSortProperty( String pDefaultSortProperty )
  {
    mDefaultSortProperty = pDefaultSortProperty;
  }

  public String getFilterType()
  {
    return mFilterType;
  }

  public void setFilterType( String pFilterType )
  {
    mFilterType = pFilterType;
  }

  public OperationDefinition[] getOperations()
  {
    // Returns the live array, so element writes by a caller change this toolbar too.
    return mOperations;
  }

  public void setOperations( OperationDefinition[] pOperations )
  {
    // Stores the reference without copying it, so later writes into pOperations show up here.
    // Passing null replaces the empty default, and getOperations then returns null.
    mOperations = pOperations;
  }

  public OperationMenu[] getOperationMenus()
  {
    return mOperationMenus;
  }

  public void setOperationMenus( OperationMenu[] pOperationMenus )
  {
    mOperationMenus = pOperationMenus;
  }

  public OperationSubMenu[] getOperationSubMenus()
  {
    return mOperationSubMenus;
  }

  public void setOperationSubMenus( OperationSubMenu[] pOperationSubMenus )
  {
    mOperationSubMenus = pOperationSubMenus;
  }

  public OperationMenuAdjustments[] getOperationMenuAdjustments()
  {
    return mOperationMenuAdjustments;
  }

  public void setOperationMenuAdjustments( OperationMenuAdjustments[] pOperationMenuAdjustments )
  {
    mOperationMenuAdjustments = pOperationMenuAdjustments;
  }

  public SortOptions[] getSortOptions()
  {
    return mSortOptions;
  }

  public void setSortOptions( SortOptions[] pSortOptions )
  {
    mSortOptions = pSortOptions;
  }

  public FilterOptions[] getFilterOptions()
  {
    return mFilterOptions;
  }

  public void setFilterOptions( FilterOptions[] pFilterOptions )
  {
    mFilterOptions = pFilterOptions;
  }

  public TaxonomyOptions[] getTaxonomyOptions()
  {
    return mTaxonomyOptions;
  }

  public void setTaxonomyOptions( TaxonomyOptions[] pTaxonomyOptions )
  {
    mTaxonomyOptions = pTaxonomyOptions;
  }

  public ViewSwitcher[] getViewSwitchers()
  {
    return mViewSwitchers;
  }

  public void setViewSwitchers( ViewSwitcher[] pViewSwitchers )
  {
    // Same rule as the other array setters: no copy, and null replaces the empty default.
    mViewSwitchers = pViewSwitchers;
  }
}
