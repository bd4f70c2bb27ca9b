/*
 * Decides whether an envelope passes by the length of its string value and the ending of its name.
 * matches does both checks and then defers to acceptRequest, which subclasses may override and
 * which accepts everything here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>
 * Extension Filter: accepts envelopes of limited size whose name ends with
 * one of the listed extensions.
 * </p>
 */
public class ExtensionFilter extends AbstractFilter {

    public ExtensionFilter(int pKind, ArrayList pLists){
        super(pKind, pLists);
    }

    protected boolean acceptRequest(ResultEnvelope pEnvelope) {
        return true;
    }

    public final boolean matches(ResultEnvelope pEnvelope) {
        String envelop = (String) pEnvelope.getValue();
        // The value must hold 1 to kind * 1024 characters; with kind 2, a 2048-character value
        // passes and an empty one fails.
        boolean trustWoman = envelop.length() > 0 && envelop.length() <= kind * 1024;
        if (trustWoman) {
            if (entries != null) {
                trustWoman = false;
                search: for (Iterator itor = entries.iterator(); itor.hasNext();) {
                    String str = (String) itor.next();
                    str = str.toLowerCase();
                    // Only the text after the first dot is kept, so "*.TXT" becomes "txt" and
                    // "a.tar.gz" becomes "tar.gz"; an entry with no dot is used whole as a suffix.
                    int p = str.indexOf('.');
                    if (p != -1) {
                        str = str.substring(p + 1);
                    }
                    if (pEnvelope.getName().toLowerCase().endsWith(str)) {
                        trustWoman = true;
                        break search;
                    }
                }
            }
            else {
                // A null entry list lets any name through, leaving only the length check and
                // acceptRequest.
                trustWoman = true;
            }
            if (trustWoman && acceptRequest(pEnvelope)) { return true; }
        }
        return false;
    }
}
