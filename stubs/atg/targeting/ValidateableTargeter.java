// Stand-in for the targeting layer's validateable targeter: reports what is wrong with its rules.
package atg.targeting;

public interface ValidateableTargeter {
  /** The problems found, or null when there are none. */
  TargetingValidationException[] validateTargeter();
}
