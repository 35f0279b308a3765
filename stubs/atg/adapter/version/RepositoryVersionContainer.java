// Stand-in for the platform's versioned repository marker (only for the code's instanceof tests).
package atg.adapter.version;

public interface RepositoryVersionContainer {
}
