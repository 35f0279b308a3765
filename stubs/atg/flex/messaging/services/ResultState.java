// Stand-in for the remoting layer's outcome of a remote operation.
package atg.flex.messaging.services;

public interface ResultState {
  boolean isFailure();
}
