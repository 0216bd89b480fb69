/*
 * Contract for values that map to an integer through getValue.
 */
package API;

public interface DeserializerEnum {
    int getValue();
}
