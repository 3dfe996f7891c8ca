package fentario.mchatcore;

/**
 * Marker for classes whose constructors must be kept by code shrinking because they are created
 * by reflection or deserialization.
 */
public interface INeedMyConstructors {
}
