// Stand-in for the platform's name resolver over the container: resolves paths against the global components and,
// when it is given name contexts (component stores), against those for session and request components.
package atg.nucleus;

import atg.naming.MapNameContext;
import atg.naming.NameContext;
import atg.naming.NameResolver;

import java.util.HashMap;
import java.util.Map;

public class NucleusNameResolver implements NameResolver {
  private final Nucleus mNucleus;
  private NameContext mSessionContext;
  private NameContext mRequestContext;
  private final boolean mCreate;
  private String mScopeName;
  private final Map<String, Object> mOwnRequestComponents = new HashMap<>();

  /** A resolver over the global components (and the stores of the request in progress, if any). */
  public NucleusNameResolver(Nucleus pNucleus, GenericService pRoot, boolean pCreate) {
    mNucleus = pNucleus;
    mCreate = pCreate;
  }

  /** A resolver whose session and request components live in the given name contexts. */
  public NucleusNameResolver(Nucleus pNucleus, NameContext pSessionContext, NameContext pRequestContext,
      boolean pCreate) {
    mNucleus = pNucleus;
    mSessionContext = pSessionContext;
    mRequestContext = pRequestContext;
    mCreate = pCreate;
  }

  public String getScopeName() { return mScopeName; }

  public void setScopeName(String pScopeName, boolean pCreate) {
    mScopeName = pScopeName;
  }

  /** Sets the context that session components resolve in. */
  public void setNameContext(NameContext pContext) {
    mSessionContext = pContext;
  }

  public Object resolveName(String pName) {
    if (mSessionContext == null && mRequestContext == null)
      return mNucleus.resolveName(pName, mCreate);
    Map<String, Object> session = storeOf(mSessionContext);
    Map<String, Object> request = mRequestContext != null && mRequestContext != mSessionContext
        ? storeOf(mRequestContext) : mOwnRequestComponents;
    return mNucleus.resolveName(pName, session, request, mCreate);
  }

  private static Map<String, Object> storeOf(NameContext pContext) {
    return pContext instanceof MapNameContext ? ((MapNameContext) pContext).getElements() : null;
  }
}
