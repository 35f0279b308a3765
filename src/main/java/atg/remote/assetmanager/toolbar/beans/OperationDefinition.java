/*
 * Holds the settings of one operation as a mutable bean: nine String properties, an int threshold
 * and two boolean flags, each with a getter and a setter that store the value without validation.
 * copyPropertiesTo pushes every property into another instance through that instance's setters.
 * toString, equals and hashCode all read the same twelve properties, so two instances are equal
 * exactly when every property matches, and equal instances always hash alike. No method
 * synchronizes access to the fields.
 */
package atg.remote.assetmanager.toolbar.beans;

public class OperationDefinition
{
  /**
   * Version identifier.
   */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/beans/OperationDefinition.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  //-------------------------------------
  // instance variables
  //-------------------------------------

  String mId;
  
  String mLabel;

  String mLabelResource;

  String mShortCutResourceBundle;

  String mShortCutResourceKey;

  String mShortCutModifiers;

  String mEvent;

  /**
   * Primitive fields start at 0 and false, so an unset threshold or flag still takes part in
   * equals and hashCode as 0 or false. String fields start as null, which the null checks in those
   * methods handle.
   */
  int mSlowWarningThreshold;

  String mActiveForSelectedItemCount;

  String mActiveForMode;

  boolean mSaveEditsFirst;

  boolean mSelectParent;

  //-------------------------------------
  // accessor methods
  //-------------------------------------

  public String getId()
  {
    return mId;
  }

  /**
   * The guard compares references, so passing the very same instance skips the write. Any other
   * argument, including null or an equal but distinct String, replaces the field. Every String
   * setter in this class follows this pattern; the int and boolean setters compare by value.
   */
  public void setId( String pId )
  {
    if( mId != pId )
      mId = pId;
  }

  public String getLabel()
  {
    return mLabel;
  }

  public void setLabel( String pLabel )
  {
    if( mLabel != pLabel )
      mLabel = pLabel;
  }

  public String getLabelResource()
  {
    return mLabelResource;
  }

  public void setLabelResource( String pLabelResource )
  {
    if( mLabelResource != pLabelResource )
      mLabelResource = pLabelResource;
  }

  public String getShortCutResourceBundle()
  {
    return mShortCutResourceBundle;
  }

  public void setShortCutResourceBundle( String pShortCutResourceBundle )
  {
    if( mShortCutResourceBundle != pShortCutResourceBundle )
      mShortCutResourceBundle = pShortCutResourceBundle;
  }

  public String getShortCutResourceKey()
  {
    return mShortCutResourceKey;
  }

  public void setShortCutResourceKey( String pShortCutResourceKey )
  {
    if( mShortCutResourceKey != pShortCutResourceKey )
      mShortCutResourceKey = pShortCutResourceKey;
  }

  public String getShortCutModifiers()
  {
    return mShortCutModifiers;
  }

  public void setShortCutModifiers( String pShortCutModifiers )
  {
    if( mShortCutModifiers != pShortCutModifiers )
      mShortCutModifiers = pShortCutModifiers;
  }

  public String getEvent()
  {
    return mEvent;
  }

  public void setEvent( String pEvent )
  {
    if( mEvent != pEvent )
      mEvent = pEvent;
  }

  public int getSlowWarningThreshold()
  {
    return mSlowWarningThreshold;
  }

  public void setSlowWarningThreshold( int pSlowWarningThreshold )
  {
    if( mSlowWarningThreshold != pSlowWarningThreshold )
      mSlowWarningThreshold = pSlowWarningThreshold;
  }

  public String getActiveForSelectedItemCount()
  {
    return mActiveForSelectedItemCount;
  }

  public void setActiveForSelectedItemCount( String pActiveForSelectedItemCount )
  {
    if( mActiveForSelectedItemCount != pActiveForSelectedItemCount )
      mActiveForSelectedItemCount = pActiveForSelectedItemCount;
  }

  public String getActiveForMode()
  {
    return mActiveForMode;
  }

  public void setActiveForMode( String pActiveForMode )
  {
    if( mActiveForMode != pActiveForMode )
      mActiveForMode = pActiveForMode;
  }

  public boolean getSaveEditsFirst()
  {
    return mSaveEditsFirst;
  }

  public void setSaveEditsFirst( boolean pSaveEditsFirst )
  {
    if( mSaveEditsFirst != pSaveEditsFirst )
      mSaveEditsFirst = pSaveEditsFirst;
  }

  public boolean getSelectParent()
  {
    return mSelectParent;
  }

  public void setSelectParent( boolean pSelectParent )
  {
    if( mSelectParent != pSelectParent )
      mSelectParent = pSelectParent;
  }

  //-------------------------------------
  // Object methods
  //-------------------------------------

  /**
   * Copies all property values from this bean into the given bean.
   */
  public void copyPropertiesTo( OperationDefinition target )
  {
    // Each value goes through the target's setter, so the target ends up holding the same String
    // references and primitive values as this bean. A null target throws NullPointerException on
    // this first call, before anything is copied.
    target.setId( getId() );
    target.setLabel( getLabel() );
    target.setLabelResource( getLabelResource() );
    target.setShortCutResourceBundle( getShortCutResourceBundle() );
    target.setShortCutResourceKey( getShortCutResourceKey() );
    target.setShortCutModifiers( getShortCutModifiers() );
    target.setEvent( getEvent() );
    target.setSlowWarningThreshold( getSlowWarningThreshold() );
    target.setActiveForSelectedItemCount( getActiveForSelectedItemCount() );
    target.setActiveForMode( getActiveForMode() );
    target.setSaveEditsFirst( getSaveEditsFirst() );
    target.setSelectParent( getSelectParent() );

  }
  /**
   * Returns a String that represents the value of this object.
   */
  @Override
  public String toString()
  {
    // getClass().getName() gives the runtime class, so a subclass prints its own name. Each
    // property is written as "name: value" plus two spaces, and null Strings print as "null", for
    // example "...(id: save  label: null  ...)".
    StringBuffer buf = new StringBuffer();

    buf.append( this.getClass().getName() );
    buf.append( "(" ); //$NON-NLS-1$
    buf.append( "id: " + getId() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "label: " + getLabel() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "labelResource: " + getLabelResource() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "shortCutResourceBundle: " + getShortCutResourceBundle() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "shortCutResourceKey: " + getShortCutResourceKey() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "shortCutModifiers: " + getShortCutModifiers() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "event: " + getEvent() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "slowWarningThreshold: " + getSlowWarningThreshold() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "activeForSelectedItemCount: " + getActiveForSelectedItemCount() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "activeForMode: " + getActiveForMode() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "saveEditsFirst: " + getSaveEditsFirst() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "selectParent: " + getSelectParent() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( ")" ); //$NON-NLS-1$
    return buf.toString();
  }
  /**
   * Returns true if this object is equal in value to the passed in object.
   */
  @Override
  public boolean equals( Object pObj )
  {
    // instanceof is false for null, so equals(null) returns false, while instances of subclasses
    // pass this check.
    if( !( pObj instanceof OperationDefinition ) )
    {
      return false;
    }
    OperationDefinition obj = (OperationDefinition) pObj;
    
    // normal property comparison
    if( ( this.getSlowWarningThreshold() != obj.mSlowWarningThreshold ) )
      return false;
    // A mismatch in any of the three primitive properties, read straight from the other object's
    // fields, returns false before any String is compared.
    if( ( this.getSaveEditsFirst() != obj.mSaveEditsFirst ) )
      return false;
    if( ( this.getSelectParent() != obj.mSelectParent ) )
      return false;
    // Null-safe test used for every String property. The same reference, including both null,
    // skips the check; one side null returns false; otherwise String.equals decides. For example,
    // ids "a" and a separate "a" instance pass, but "a" and null return false.
    if( this.getId() != obj.getId() && ( this.getId() == null || obj.getId() == null || !this.getId().equals( obj.getId() ) ) )
      return false;
    if( this.getLabel() != obj.getLabel() && ( this.getLabel() == null || obj.getLabel() == null || !this.getLabel().equals( obj.getLabel() ) ) )
      return false;
    if( this.getLabelResource() != obj.getLabelResource() && ( this.getLabelResource() == null || obj.getLabelResource() == null || !this.getLabelResource().equals( obj
        .getLabelResource() ) ) )
      return false;
    if( this.getShortCutResourceBundle() != obj.getShortCutResourceBundle() && ( this.getShortCutResourceBundle() == null || obj.getShortCutResourceBundle() == null || !this
        .getShortCutResourceBundle().equals( obj.getShortCutResourceBundle() ) ) )
      return false;
    if( this.getShortCutResourceKey() != obj.getShortCutResourceKey() && ( this.getShortCutResourceKey() == null || obj.getShortCutResourceKey() == null || !this.getShortCutResourceKey()
        .equals( obj.getShortCutResourceKey() ) ) )
      return false;
    if( this.getShortCutModifiers() != obj.getShortCutModifiers() && ( this.getShortCutModifiers() == null || obj.getShortCutModifiers() == null || !this.getShortCutModifiers().equals( obj
        .getShortCutModifiers() ) ) )
      return false;
    if( this.getEvent() != obj.getEvent() && ( this.getEvent() == null || obj.getEvent() == null || !this.getEvent().equals( obj.getEvent() ) ) )
      return false;
    if( this.getActiveForSelectedItemCount() != obj.getActiveForSelectedItemCount() && ( this.getActiveForSelectedItemCount() == null || obj.getActiveForSelectedItemCount() == null || !this
        .getActiveForSelectedItemCount().equals( obj.getActiveForSelectedItemCount() ) ) )
      return false;
    if( this.getActiveForMode() != obj.getActiveForMode() && ( this.getActiveForMode() == null || obj.getActiveForMode() == null || !this.getActiveForMode().equals( obj.getActiveForMode() ) ) )
      return false;
    
    return true;
  }
  /**
   * Returns the hashcode for this object.
   */
  @Override
  public int hashCode()
  {
    // The value is built by multiplying by a factor and then adding each property in a fixed
    // order. For example, with threshold 5, saveEditsFirst true and selectParent false: 0*23+5=5,
    // then 5*29+1=146, then 146*29+0=4234, and that total is carried into the String steps.
    int ret = 0;

    // normal property hashcodes
    ret = ret * 23 + ( getSlowWarningThreshold() );
    ret = ret * 29 + ( getSaveEditsFirst() ? 1 : 0 );
    ret = ret * 29 + ( getSelectParent() ? 1 : 0 );
    // For each String, the running value is multiplied by 29 first and the String's hash is added
    // only if it is non-null. A null therefore adds 0 but still shifts the earlier terms. Overflow
    // simply wraps in int arithmetic.
    ret *= 29;
    if( getId() != null )
    {
      ret += getId().hashCode();
    }
    ret *= 29;
    if( getLabel() != null )
    {
      ret += getLabel().hashCode();
    }
    ret *= 29;
    if( getLabelResource() != null )
    {
      ret += getLabelResource().hashCode();
    }
    ret *= 29;
    if( getShortCutResourceBundle() != null )
    {
      ret += getShortCutResourceBundle().hashCode();
    }
    ret *= 29;
    if( getShortCutResourceKey() != null )
    {
      ret += getShortCutResourceKey().hashCode();
    }
    ret *= 29;
    if( getShortCutModifiers() != null )
    {
      ret += getShortCutModifiers().hashCode();
    }
    ret *= 29;
    if( getEvent() != null )
    {
      ret += getEvent().hashCode();
    }
    ret *= 29;
    if( getActiveForSelectedItemCount() != null )
    {
      ret += getActiveForSelectedItemCount().hashCode();
    }
    ret *= 29;
    if( getActiveForMode() != null )
    {
      ret += getActiveForMode().hashCode();
    }
    
    // Every property that equals compares feeds this value, which keeps the two methods
    // consistent.
    return ret;
  }
}
