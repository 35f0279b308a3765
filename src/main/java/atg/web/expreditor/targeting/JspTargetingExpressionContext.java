package atg.web.expreditor.targeting;

import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.web.expreditor.JspExpressionContext;

/**
 * The context of targeting expressions: the repository (a component path)
 * and the item type whose items the expressions target. {@link #reset()}
 * forgets both.
 */
public class JspTargetingExpressionContext extends JspExpressionContext {

  private String mItemRepository;

  /**
   * The component path of the target repository.
   */
  public String getItemRepository() {
    return mItemRepository;
  }

  public void setItemRepository(String pItemRepository) {
    mItemRepository = pItemRepository;
  }

  private String mItemType;

  /**
   * The name of the target item type.
   */
  public String getItemType() {
    return mItemType;
  }

  public void setItemType(String pItemType) {
    mItemType = pItemType;
  }

  /**
   * Returns the target repository, resolved through the current request
   * (or the global container outside a request), or null.
   */
  public Repository getRepository() {
    if (mItemRepository == null || mItemRepository.length() == 0) {
      return null;
    }
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    Object repository = request != null ? request.resolveName(mItemRepository)
        : Nucleus.getGlobalNucleus().resolveName(mItemRepository);
    return repository instanceof Repository ? (Repository) repository : null;
  }

  /**
   * Returns the target item type, or null when the repository or the type
   * is not set or not found.
   */
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    Repository repository = getRepository();
    if (repository == null || mItemType == null || mItemType.length() == 0) {
      return null;
    }
    return repository.getItemDescriptor(mItemType);
  }

  @Override
  public void reset() {
    super.reset();
    mItemRepository = null;
    mItemType = null;
  }
}
