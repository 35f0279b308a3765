/*
 * Holds one view toggle: an id, an initialView string and an array of View objects. The setters,
 * copyPropertiesTo, equals and hashCode all accept null fields. equals and hashCode both walk the
 * views array element by element, comparing or folding each slot in order.
 */
package atg.remote.assetmanager.browse.service.gsa.beans;

public class ViewToggle {
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/ViewToggle.java#4 $$Change: 1179550 $";

    static final String mCLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/ViewToggle.java#4 $";

    String mId;
    String mInitialView;
    View[] mViews;

    public String
    getId() 
    {
        return mId;
    }

    public void 
    setId(String pId) 
    {
        if (mId != pId) {
            mId = pId;
        }
    }


    public String
    getInitialView() 
    {
        return mInitialView;
    }

    public void 
    setInitialView(String pInitialView) 
    {
        if (mInitialView != pInitialView) {
            mInitialView = pInitialView;
        }
    }


    public View[]
    getViews() 
    {
        return mViews;
    }

    public void 
    setViews(View[] pViews) 
    {
        // The test is by reference, and the caller's array itself is stored, not copied, so later
        // changes to that array show through getViews.
        if (mViews != pViews) {
            mViews = pViews;
        }
    }


    public void
    copyPropertiesTo(ViewToggle target) 
    {
        target.setId(getId());
        target.setInitialView(getInitialView());
        // The target receives the same views array object, so source and target then share it.
        target.setViews(getViews());
    }


    public String
    toString() 
    {
        StringBuffer buf = new StringBuffer();
        buf.append(getClass().getName());
        buf.append("(");
        buf.append("id: " + getId() + "  ");
        buf.append("initialView: " + getInitialView() + "  ");
        buf.append("views: ");

        View[] views = getViews();
        // A null array prints as null; an empty one prints as [].
        if (views == null) {
            buf.append("null  ");
        } else {
            buf.append("[");
            for (int i = 0; i < views.length; i++) {
                if (i > 0) buf.append(",");
                buf.append(views[i]);
            }
            buf.append("]");
        }
        buf.append(")");
        return buf.toString();
    }

    
    public boolean
    equals(Object pObj) 
    {
        // Also returns false for a null argument, since instanceof is false for null.
        if (! (pObj instanceof ViewToggle)) return false;

        ViewToggle obj = (ViewToggle)pObj;

        // id
        if (getId() != obj.getId()) {
            // Reached only when the two references differ: if either is null the toggles are
            // unequal, otherwise String.equals decides.
            if (getId() == null ||
                obj.getId() == null ||
                ! getId().equals(obj.getId())) return false;
        }

        // initialView
        if (getInitialView() != obj.getInitialView()) {
            if (getInitialView() == null ||
                obj.getInitialView() == null ||
                ! getInitialView().equals(obj.getInitialView())) return false;
        }

        // views
        View[] thisViews = getViews();
        View[] otherViews = obj.getViews();
        if (thisViews != otherViews) {
            
            // Null check
            if (thisViews == null || otherViews == null) return false;
        
            // Size check
            if (thisViews.length != otherViews.length) return false;
            
            // Content check
            for (int i = 0; i < thisViews.length; i++) {
                // Elements are compared by position, so the same views in a different order make
                // the toggles unequal.
                if (thisViews[i] != otherViews[i]) {

                    // Null check
                    if (thisViews[i] == null || otherViews[i] == null) return false;
                
                    // Right, now do the compare...
                    if (! thisViews[i].equals(otherViews[i])) return false;
                }
            }
        }

        return true;
    }


    public int
    hashCode() 
    {
        // Each field is folded in by multiplying by 29 and then adding its hash. For example, an
        // id hash of 5 with a null initialView and null views gives (0*29+5)*29 = 145.
        int ret = 0;

        ret *= 29;
        if (getId() != null) 
            ret += getId().hashCode();
        
        ret *= 29;
        if (getInitialView() != null) 
            ret += getInitialView().hashCode();
        
        View[] views = getViews();
        if (views != null) {
            for (int i = 0; i < views.length; i++) {
                // A null element still multiplies by 29, so its position in the array changes the
                // result.
                ret *= 29;
                if (views[i] != null) 
                    ret += views[i].hashCode();
            }
        }
     
        return ret;
    }
}
