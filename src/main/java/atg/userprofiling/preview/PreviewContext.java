package atg.userprofiling.preview;

/**
 * The state of one preview: the base of the preview settings an application keeps for a
 * preview it started (see the asset manager's PreviewInfo). It holds nothing itself.
 */
public class PreviewContext {

  /**
   * Constructs an empty preview context.
   */
  public PreviewContext() {
  }
}
