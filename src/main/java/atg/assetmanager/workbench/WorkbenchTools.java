/*
 * A Nucleus service that keeps the configurable item descriptor names, property names and status
 * values for workbench data, and offers helpers to generate ids, fetch or create items and save
 * them. When scheduling is enabled at startup, the service registers itself with a Scheduler. Each
 * scheduled run calls cleanData, which loads every workbench item. It asks
 * getObsoleteWorkbenchItems which items carry a user id that is not among the profile ids gathered
 * by getAllUserIDs, and removes those items. The shared mJobId field links startScheduledJob and
 * stopScheduledJob, so the job is registered at most once until it is stopped.
 */
package atg.assetmanager.workbench;

import atg.adapter.composite.CompositeRepository;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.userprofiling.ProfileTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.transaction.TransactionManager;

public class WorkbenchTools
  extends GenericService
  implements Schedulable
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/assetmanager/workbench/WorkbenchTools.java#4 $$Change: 1179550 $";
  
  /**
   * Holds -1 while no job is registered, and otherwise the id the scheduler returned.
   * startScheduledJob checks it to avoid a second registration, and stopScheduledJob resets it.
   */
  private int mJobId = -1;
  /**
   * Holds the workbench items and is also the source of the transaction manager and, through its
   * GSA repository, of generated ids.
   */
  private MutableRepository mRepository;
  
  public MutableRepository getRepository()
  {
    return this.mRepository;
  }
  
  public void setRepository(MutableRepository pRepository)
  {
    this.mRepository = pRepository;
  }
  
  /**
   * Looked up again on every call rather than cached. getAllUserIDs uses it to demarcate its
   * profile query, even though that query runs against the profile repository.
   */
  public TransactionManager getTransactionManager()
  {
    return ServiceUtils.getRepositoryTransactionManager(getRepository());
  }
  
  /**
   * Each String field from here on names an item descriptor, a property or a status value in the
   * workbench repository. The defaults can be replaced through the setters when component
   * properties are configured.
   */
  private String mReportPropertyName = "report";
  
  public String getReportPropertyName()
  {
    return this.mReportPropertyName;
  }
  
  public void setReportPropertyName(String pReportPropertyName)
  {
    this.mReportPropertyName = pReportPropertyName;
  }
  
  private String mWorkbenchItemDescriptorName = "workbench";
  
  public String getWorkbenchItemDescriptorName()
  {
    return this.mWorkbenchItemDescriptorName;
  }
  
  public void setWorkbenchItemDescriptorName(String pWorkbenchItemDescriptorName)
  {
    this.mWorkbenchItemDescriptorName = pWorkbenchItemDescriptorName;
  }
  
  private String mUserIdPropertyName = "userId";
  
  public String getUserIdPropertyName()
  {
    return this.mUserIdPropertyName;
  }
  
  public void setUserIdPropertyName(String pUserIdPropertyName)
  {
    this.mUserIdPropertyName = pUserIdPropertyName;
  }
  
  private String mProjectIdPropertyName = "projectId";
  
  public String getProjectIdPropertyName()
  {
    return this.mProjectIdPropertyName;
  }
  
  public void setProjectIdPropertyName(String pProjectIdPropertyName)
  {
    this.mProjectIdPropertyName = pProjectIdPropertyName;
  }
  
  private String mTilesPropertyName = "tiles";
  
  public String getTilesPropertyName()
  {
    return this.mTilesPropertyName;
  }
  
  public void setTilesPropertyName(String pTilesPropertyName)
  {
    this.mTilesPropertyName = pTilesPropertyName;
  }
  
  private String mRepositoryNamePropertyName = "repositoryName";
  
  public String getRepositoryNamePropertyName()
  {
    return this.mRepositoryNamePropertyName;
  }
  
  public void setRepositoryNamePropertyName(String pRepositoryNamePropertyName)
  {
    this.mRepositoryNamePropertyName = pRepositoryNamePropertyName;
  }
  
  private String mDescriptorNamePropertyName = "descriptorName";
  
  public String getDescriptorNamePropertyName()
  {
    return this.mDescriptorNamePropertyName;
  }
  
  public void setDescriptorNamePropertyName(String pDescriptorNamePropertyName)
  {
    this.mDescriptorNamePropertyName = pDescriptorNamePropertyName;
  }
  
  private String mWorkbenchSingleAssetTileItemDescriptorName = "workbenchSingleAssetTile";
  
  public String getWorkbenchSingleAssetTileItemDescriptorName()
  {
    return this.mWorkbenchSingleAssetTileItemDescriptorName;
  }
  
  public void setWorkbenchSingleAssetTileItemDescriptorName(String pWorkbenchSingleAssetTileItemDescriptorName)
  {
    this.mWorkbenchSingleAssetTileItemDescriptorName = pWorkbenchSingleAssetTileItemDescriptorName;
  }
  
  private String mRepositoryIdPropertyName = "repositoryId";
  
  public String getRepositoryIdPropertyName()
  {
    return this.mRepositoryIdPropertyName;
  }
  
  public void setRepositoryIdPropertyName(String pRepositoryIdPropertyName)
  {
    this.mRepositoryIdPropertyName = pRepositoryIdPropertyName;
  }
  
  private String mWorkbenchAssetBucketItemDescriptorName = "workbenchAssetBucket";
  
  public String getWorkbenchAssetBucketItemDescriptorName()
  {
    return this.mWorkbenchAssetBucketItemDescriptorName;
  }
  
  public void setWorkbenchAssetBucketItemDescriptorName(String pWorkbenchAssetBucketItemDescriptorName)
  {
    this.mWorkbenchAssetBucketItemDescriptorName = pWorkbenchAssetBucketItemDescriptorName;
  }
  
  private String mNamePropertyName = "name";
  
  public String getNamePropertyName()
  {
    return this.mNamePropertyName;
  }
  
  public void setNamePropertyName(String pNamePropertyName)
  {
    this.mNamePropertyName = pNamePropertyName;
  }
  
  private String mRepositoryIdsPropertyName = "repositoryIds";
  
  public String getRepositoryIdsPropertyName()
  {
    return this.mRepositoryIdsPropertyName;
  }
  
  public void setRepositoryIdsPropertyName(String pRepositoryIdsPropertyName)
  {
    this.mRepositoryIdsPropertyName = pRepositoryIdsPropertyName;
  }
  
  private String mWorkbenchReportItemDescriptorName = "workbenchReport";
  
  public String getWorkbenchReportItemDescriptorName()
  {
    return this.mWorkbenchReportItemDescriptorName;
  }
  
  public void setWorkbenchReportItemDescriptorName(String pWorkbenchReportItemDescriptorName)
  {
    this.mWorkbenchReportItemDescriptorName = pWorkbenchReportItemDescriptorName;
  }
  
  private String mNumberTotalPropertyName = "numberTotal";
  
  public String getNumberTotalPropertyName()
  {
    return this.mNumberTotalPropertyName;
  }
  
  public void setNumberTotalPropertyName(String pNumberTotalPropertyName)
  {
    this.mNumberTotalPropertyName = pNumberTotalPropertyName;
  }
  
  private String mReportItemsPropertyName = "reportItems";
  
  public String getReportItemsPropertyName()
  {
    return this.mReportItemsPropertyName;
  }
  
  public void setReportItemsPropertyName(String pReportItemsPropertyName)
  {
    this.mReportItemsPropertyName = pReportItemsPropertyName;
  }
  
  private String mWorkbenchReportItemItemDescriptorName = "workbenchReportItem";
  
  public String getWorkbenchReportItemItemDescriptorName()
  {
    return this.mWorkbenchReportItemItemDescriptorName;
  }
  
  public void setWorkbenchReportItemItemDescriptorName(String pWorkbenchReportItemItemDescriptorName)
  {
    this.mWorkbenchReportItemItemDescriptorName = pWorkbenchReportItemItemDescriptorName;
  }
  
  private String mStatusPropertyName = "status";
  
  public String getStatusPropertyName()
  {
    return this.mStatusPropertyName;
  }
  
  public void setStatusPropertyName(String pStatusPropertyName)
  {
    this.mStatusPropertyName = pStatusPropertyName;
  }
  
  /**
   * The four status values below are plain strings that callers store in the status property; this
   * class never compares against them.
   */
  private String mReportItemStatusUnchangedValue = "unchanged";
  
  public String getReportItemStatusUnchangedValue()
  {
    return this.mReportItemStatusUnchangedValue;
  }
  
  public void setReportItemStatusUnchangedValue(String pReportItemStatusUnchangedValue)
  {
    this.mReportItemStatusUnchangedValue = pReportItemStatusUnchangedValue;
  }
  
  private String mReportItemStatusUpdatedValue = "updated";
  
  public String getReportItemStatusUpdatedValue()
  {
    return this.mReportItemStatusUpdatedValue;
  }
  
  public void setReportItemStatusUpdatedValue(String pReportItemStatusUpdatedValue)
  {
    this.mReportItemStatusUpdatedValue = pReportItemStatusUpdatedValue;
  }
  
  private String mReportItemStatusCancelledValue = "cancelled";
  
  public String getReportItemStatusCancelledValue()
  {
    return this.mReportItemStatusCancelledValue;
  }
  
  public void setReportItemStatusCancelledValue(String pReportItemStatusCancelledValue)
  {
    this.mReportItemStatusCancelledValue = pReportItemStatusCancelledValue;
  }
  
  private String mReportItemStatusFailedValue = "failed";
  
  public String getReportItemStatusFailedValue()
  {
    return this.mReportItemStatusFailedValue;
  }
  
  public void setReportItemStatusFailedValue(String pReportItemStatusFailedValue)
  {
    this.mReportItemStatusFailedValue = pReportItemStatusFailedValue;
  }
  
  private String mMessagesPropertyName = "messages";
  
  public String getMessagesPropertyName()
  {
    return this.mMessagesPropertyName;
  }
  
  public void setMessagesPropertyName(String pMessagesPropertyName)
  {
    this.mMessagesPropertyName = pMessagesPropertyName;
  }
  
  private String mWorkbenchReportMessageItemDescriptorName = "workbenchReportMessage";
  
  public String getWorkbenchReportMessageItemDescriptorName()
  {
    return this.mWorkbenchReportMessageItemDescriptorName;
  }
  
  public void setWorkbenchReportMessageItemDescriptorName(String pWorkbenchReportMessageItemDescriptorName)
  {
    this.mWorkbenchReportMessageItemDescriptorName = pWorkbenchReportMessageItemDescriptorName;
  }
  
  private String mReportItemPropertyName = "reportItem";
  
  public String getReportItemPropertyName()
  {
    return this.mReportItemPropertyName;
  }
  
  public void setReportItemPropertyName(String pReportItemPropertyName)
  {
    this.mReportItemPropertyName = pReportItemPropertyName;
  }
  
  private String mMessageKeyPropertyName = "messageKey";
  
  public String getMessageKeyPropertyName()
  {
    return this.mMessageKeyPropertyName;
  }
  
  public void setMessageKeyPropertyName(String pMessageKeyPropertyName)
  {
    this.mMessageKeyPropertyName = pMessageKeyPropertyName;
  }
  
  private String mMessageKeyDisplayNamePropertyName = "messageKeyDisplayName";
  
  public String getMessageKeyDisplayNamePropertyName()
  {
    return this.mMessageKeyDisplayNamePropertyName;
  }
  
  public void setMessageKeyDisplayNamePropertyName(String pMessageKeyDisplayNamePropertyName)
  {
    this.mMessageKeyDisplayNamePropertyName = pMessageKeyDisplayNamePropertyName;
  }
  
  private String mMessagePropertyName = "message";
  protected Scheduler mScheduler;
  protected Schedule mSchedule;
  /**
   * Defaults to false, so doStartService registers no job unless this is configured to true.
   */
  protected boolean mScheduleEnabled;
  /**
   * Package-private; getAllUserIDs reads the profile repository and default profile type from it,
   * so it must be set before a scheduled run.
   */
  ProfileTools mProfileTools;
  
  public String getMessagePropertyName()
  {
    return this.mMessagePropertyName;
  }
  
  public void setMessagePropertyName(String pMessagePropertyName)
  {
    this.mMessagePropertyName = pMessagePropertyName;
  }
  
  public void setScheduler(Scheduler pScheduler)
  {
    this.mScheduler = pScheduler;
  }
  
  public Scheduler getScheduler()
  {
    return this.mScheduler;
  }
  
  public void setSchedule(Schedule pSchedule)
  {
    this.mSchedule = pSchedule;
  }
  
  public Schedule getSchedule()
  {
    return this.mSchedule;
  }
  
  public boolean isScheduleEnabled()
  {
    return this.mScheduleEnabled;
  }
  
  public void setScheduleEnabled(boolean pScheduleEnabled)
  {
    this.mScheduleEnabled = pScheduleEnabled;
  }
  
  public ProfileTools getProfileTools()
  {
    return this.mProfileTools;
  }
  
  public void setProfileTools(ProfileTools pProfileTools)
  {
    this.mProfileTools = pProfileTools;
  }
  
  /**
   * Registration can still be skipped silently inside startScheduledJob when the scheduler or
   * schedule is missing.
   */
  @Override
  public void doStartService()
    throws ServiceException
  {
    if (isScheduleEnabled()) {
      startScheduledJob();
    }
  }
  
  /**
   * Called whether or not scheduling was enabled; stopScheduledJob does nothing when no job id is
   * held.
   */
  public void doStopService()
    throws ServiceException
  {
    stopScheduledJob();
  }
  
  /**
   * Both arguments are ignored; every run performs one full cleanup pass.
   */
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob)
  {
    cleanData();
  }
  
  // For a composite repository, ids come from the first wrapped GSA repository.
  public String generateNextId(String pItemDescriptorName)
    throws Exception
  {
    // Stays null and is returned as the result when no GSA repository is found, for example when
    // the repository is neither GSA nor composite, or is a composite that wraps no GSA repository.
    String idSpaceName = null;
    
    GSARepository gsaRepository = null;
    Repository repository = this.mRepository;
    Repository rep;
    if ((repository instanceof CompositeRepository))
    {
      Set<Repository> repoSet = ((CompositeRepository)repository).getWrappedRepositories();
      // When several wrapped repositories are GSA, the set's iteration order decides which one
      // supplies the ids.
      for (Iterator iterator = repoSet.iterator(); iterator.hasNext();)
      {
        rep = (Repository)iterator.next();
        if ((rep instanceof GSARepository))
        {
          gsaRepository = (GSARepository)rep;
          break;
        }
      }
    }
    else if ((repository instanceof GSARepository))
    {
      gsaRepository = (GSARepository)repository;
    }
    if (gsaRepository != null)
    {
      // The descriptor name must exist in the chosen GSA repository, and ids are drawn from the
      // first of its id space names.
      GSAItemDescriptor desc = (GSAItemDescriptor)gsaRepository.getItemDescriptor(pItemDescriptorName);
      String[] idSpaceNames = desc.getIdSpaceNames();
      
      idSpaceName = idSpaceNames[0];
      
      return gsaRepository.getIdGenerator().generateStringId(idSpaceName);
    }
    return idSpaceName;
  }
  
  /**
   * Fetch-or-create: when no item exists with this id, a new item is created under the same id.
   * That item is transient until saveRepositoryItem adds it.
   */
  public MutableRepositoryItem getRepositoryItemForUpdate(String pId, String pDescriptorName)
    throws RepositoryException
  {
    MutableRepositoryItem item = getRepository().getItemForUpdate(pId, pDescriptorName);
    if (item == null) {
      item = getRepository().createItem(pId, pDescriptorName);
    }
    return item;
  }
  
  /**
   * Works together with getRepositoryItemForUpdate. A transient item, such as one just created
   * there, is added; an item that already exists is updated in place.
   */
  public void saveRepositoryItem(MutableRepositoryItem pItem)
    throws RepositoryException
  {
    if (pItem.isTransient()) {
      getRepository().addItem(pItem);
    } else {
      getRepository().updateItem(pItem);
    }
  }
  
  protected void startScheduledJob()
  {
    // The mJobId check keeps a repeated start from registering a second job.
    if ((getScheduler() != null) && (getSchedule() != null) && (this.mJobId == -1))
    {
      // Passing this as the Schedulable makes the scheduler call performScheduledTask on each run
      // of the configured schedule.
      ScheduledJob job = new ScheduledJob(getName(), "Start cleaning workbench data", getAbsoluteName(), getSchedule(), this, ScheduledJob.REUSED_THREAD);
      this.mJobId = getScheduler().addScheduledJob(job);
    }
  }
  
  protected void stopScheduledJob()
  {
    if ((getScheduler() != null) && (this.mJobId != -1))
    {
      getScheduler().removeScheduledJob(this.mJobId);
      // Resetting the id lets a later startScheduledJob register a fresh job.
      this.mJobId = -1;
    }
  }
  
  /**
   * A RepositoryException is logged and not rethrown, so a failed pass leaves the remaining items
   * to the next scheduled run. If one removeItem throws, the items after it in the list are not
   * removed during this pass.
   */
  protected void cleanData()
  {
    try
    {
      RepositoryView repositoryView = getRepository().getView(getWorkbenchItemDescriptorName());
      QueryBuilder queryBuilder = repositoryView.getQueryBuilder();
      
      // An unconstrained query returns every workbench item, so each run examines the whole item
      // set.
      Query query = queryBuilder.createUnconstrainedQuery();
      
      RepositoryItem[] items = repositoryView.executeQuery(query);
      if ((items != null) && (items.length > 0))
      {
        List<RepositoryItem> itemsToDelete = getObsoleteWorkbenchItems(items);
        for (RepositoryItem itemToDelete : itemsToDelete) {
          // Each item is removed under its own item descriptor name, not the configured workbench
          // name, so items of a sub-type are removed under their actual type.
          getRepository().removeItem(itemToDelete.getRepositoryId(), itemToDelete.getItemDescriptor().getItemDescriptorName());
        }
      }
    }
    catch (RepositoryException e) {
      if (isLoggingError()) {
        logError(e);
      }
    }
  }
  
  /**
   * Example: profiles u1 and u2 exist, and workbench items carry user ids u1, u3 and null. The
   * items with u3 and null are returned. When the profile lookup fails and returns null, the list
   * is empty, so a failed lookup deletes nothing instead of treating every item as obsolete.
   */
  protected List<RepositoryItem> getObsoleteWorkbenchItems(RepositoryItem[] pItems)
  {
    List<RepositoryItem> result = new ArrayList<>();
    
    List<String> users = getAllUserIDs();
    if (users == null) {
      return result;
    }
    for (RepositoryItem item : pItems)
    {
      // The property name comes from getUserIdPropertyName(). An item whose userId is null or
      // names no listed profile counts as obsolete.
      String userId = (String)item.getPropertyValue(getUserIdPropertyName());
      // List.contains scans the list, so the cost grows with the number of items times the number
      // of profiles.
      if (!users.contains(userId)) {
        result.add(item);
      }
    }
    return result;
  }
  
  /**
   * Returns the repository id of every profile of the default profile type. The list is empty when
   * there are no profiles and null when the lookup fails; getObsoleteWorkbenchItems relies on that
   * null to skip deletion.
   */
  private List<String> getAllUserIDs()
  {
    List<String> result = new ArrayList<>();
    try
    {
      Repository repository = this.mProfileTools.getProfileRepository();
      RepositoryView repositoryView = repository.getView(this.mProfileTools.getDefaultProfileType());
      QueryBuilder queryBuilder = repositoryView.getQueryBuilder();
      
      Query query = queryBuilder.createUnconstrainedQuery();
      
      TransactionDemarcation td = new TransactionDemarcation();
      try
      {
        // REQUIRES_NEW runs the query in its own transaction, separate from any transaction
        // already active on the calling thread.
        td.begin(getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
        
        RepositoryItem[] items = repositoryView.executeQuery(query);
        if (items != null) {
          for (int i = 0; i < items.length; i++)
          {
            RepositoryItem item = items[i];
            if (item != null) {
              // The profile's repository id is collected. This is the value that workbench items
              // are expected to hold in their user id property.
              result.add(item.getRepositoryId());
            }
          }
        }
      }
      catch (Exception e)
      {
        // Any failure during the query turns the result into null, so the caller does not act on a
        // partial list.
        result = null;
        if (isLoggingError()) {
          logError(e);
        }
      }
      finally
      {
        if (td != null) {
          try
          {
            // Ending the demarcation in finally closes the transaction even when the query threw.
            // A failure at this point is only logged and does not change the result.
            td.end();
          }
          catch (TransactionDemarcationException tdme)
          {
            if (isLoggingError()) {
              logError(tdme);
            }
          }
        }
      }
    }
    catch (RepositoryException re)
    {
      // Reached when getView or getQueryBuilder fails before any transaction has begun; the result
      // also becomes null here.
      result = null;
      if (isLoggingError()) {
        logError(re);
      }
    }
    return result;
  }
}
