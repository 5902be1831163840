/*
 * Abstract base type whose subclasses must each take their parameters as one string array.
 */
package garnovio.android.fce.memorapp.pojo;

abstract public class Querable {
    public abstract void setParams(String[] params);
}
