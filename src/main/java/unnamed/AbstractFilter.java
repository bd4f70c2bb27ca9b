/*
 * Abstract Predicate base that stores a kind code and a list of entries; subclasses supply
 * matches.
 */
package unnamed;

import java.util.ArrayList;

public abstract class AbstractFilter
	implements
		Predicate
{

    protected int kind;

    protected ArrayList entries;

    public AbstractFilter(int kind, ArrayList entries)
    {
        this.kind = kind;
        this.entries = entries;
    }

}
