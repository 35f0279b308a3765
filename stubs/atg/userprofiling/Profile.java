// Stand-in for the platform's session profile component: a repository item that delegates to its data source (the
// signed-in user's item); without one it is transient and keeps its values itself.
package atg.userprofiling;

import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Item calls go to the data source when one is set, and writing to one that is not a
 * MutableRepositoryItem throws IllegalStateException; without one, values live in a synchronized
 * local map, the id and display name are a counter-numbered transient id, and the repository and
 * type come from the profile tools.
 */
public class Profile implements MutableRepositoryItem {
  private static final AtomicLong sTransientIds = new AtomicLong();

  private RepositoryItem mDataSource;
  private ProfileTools mProfileTools;
  private final String mTransientId = "transient" + sTransientIds.incrementAndGet();
  private final Map<String, Object> mTransientValues = new HashMap<>();

  public Profile() { }

  public Profile(RepositoryItem pDataSource) {
    mDataSource = pDataSource;
  }

  public RepositoryItem getDataSource() { return mDataSource; }
  public void setDataSource(RepositoryItem pDataSource) { mDataSource = pDataSource; }

  public ProfileTools getProfileTools() { return mProfileTools; }
  public void setProfileTools(ProfileTools pProfileTools) { mProfileTools = pProfileTools; }

  public boolean isTransient() {
    return mDataSource == null;
  }

  public String getRepositoryId() {
    return mDataSource == null ? mTransientId : mDataSource.getRepositoryId();
  }

  public Repository getRepository() {
    if (mDataSource != null)
      return mDataSource.getRepository();
    return mProfileTools == null ? null : mProfileTools.getProfileRepository();
  }

  /** The data source's type; for a transient profile the default profile type of the profile repository. */
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    if (mDataSource != null)
      return mDataSource.getItemDescriptor();
    Repository repository = getRepository();
    return repository == null ? null : repository.getItemDescriptor(mProfileTools.getDefaultProfileType());
  }

  public Object getPropertyValue(String pPropertyName) {
    if (mDataSource != null)
      return mDataSource.getPropertyValue(pPropertyName);
    synchronized (mTransientValues) {
      return mTransientValues.get(pPropertyName);
    }
  }

  public void setPropertyValue(String pPropertyName, Object pValue) {
    if (mDataSource instanceof MutableRepositoryItem) {
      ((MutableRepositoryItem) mDataSource).setPropertyValue(pPropertyName, pValue);
      return;
    }
    if (mDataSource != null)
      throw new IllegalStateException("the profile's item " + mDataSource.getRepositoryId() + " is read-only");
    synchronized (mTransientValues) {
      mTransientValues.put(pPropertyName, pValue);
    }
  }

  public String getItemDisplayName() {
    return mDataSource == null ? mTransientId : mDataSource.getItemDisplayName();
  }

  public Collection<String> getContextMemberships() throws RepositoryException {
    return mDataSource == null ? Collections.<String>emptySet() : mDataSource.getContextMemberships();
  }

  public String toString() {
    return "Profile(" + (mDataSource == null ? "transient" : mDataSource.getRepositoryId()) + ")";
  }
}
