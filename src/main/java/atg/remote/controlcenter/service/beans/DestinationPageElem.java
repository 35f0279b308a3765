package atg.remote.controlcenter.service.beans;

/**
 * The page an application tab shows: a URL and the query parameters appended to it.
 */
public class DestinationPageElem {

  /** The URL of the page, without query parameters. */
  private String mUrl;

  /** The query parameters, in file order. */
  private QueryParameterElem[] mQueryParameters;

  /**
   * Returns the URL of the page, without query parameters.
   */
  public String getUrl() {
    return mUrl;
  }

  /**
   * Sets the URL of the page.
   */
  public void setUrl(String pUrl) {
    mUrl = pUrl;
  }

  /**
   * Returns the query parameters, in file order.
   */
  public QueryParameterElem[] getQueryParameters() {
    return mQueryParameters;
  }

  /**
   * Sets the query parameters.
   */
  public void setQueryParameters(QueryParameterElem[] pQueryParameters) {
    mQueryParameters = pQueryParameters;
  }
}
