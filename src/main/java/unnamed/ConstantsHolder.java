/*
 * Holds one shared ServiceLocator created when the class initializes; the private constructor
 * prevents instances.
 */
package unnamed;

final class ConstantsHolder {
    final static ServiceLocator CONSTANTS = new ServiceLocator();
    
    private ConstantsHolder() { }
}
