// Stand-in for the container's map of names to components: the container resolves each value as a component path.
package atg.nucleus;

import java.util.HashMap;

public class ServiceMap extends HashMap {
}
