// Stand-in for the repository layer's context (site) filtering modes for items in no context.
package atg.repository;

public enum GlobalContextType { ALL, ANY, NONE }
