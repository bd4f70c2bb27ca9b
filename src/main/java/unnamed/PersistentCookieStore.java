/*
 * Keeps HTTP client cookies in memory in a list guarded by the store's monitor. addCookie replaces
 * any stored cookie with the same identity (name, domain and path, by CookieIdentityComparator)
 * and keeps the new one only if it is not yet expired. getCookies hands out a read-only snapshot,
 * clearExpired and clear prune the list, and removeCookie drops a cookie by name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieIdentityComparator;

/**
 * A {@link CookieStore} implementation that stores <tt>Cookie</tt>s in an <tt>ArrayList</tt>.
 */
public final class PersistentCookieStore implements CookieStore {
    // the array list to contain all cookies.
    private final ArrayList cookies = new ArrayList();

    // compares cookies by identity.
    private final Comparator identityComparator = new CookieIdentityComparator();

    /**
     * Default constructor.
     */
    public PersistentCookieStore() {
        super();
    }
    
    /**
     * Removes only the first cookie whose name matches, whatever its domain or path; no match
     * leaves the list unchanged.
     */
    public final synchronized void removeCookie(String cookieName) {
        int cookieIndex = -1;
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = (Cookie) cookies.get(i);
            if (cookie.getName().equals(cookieName)) {
                cookieIndex = i;
                break;
            }
        }
        if (cookieIndex == -1) {
            return;
        }
        cookies.remove(cookieIndex);
    }

    public final synchronized void addCookie(Cookie cookie) {
        if (cookie != null) {
            // first remove the old cookie if exist.
            for (Iterator it = cookies.iterator(); it.hasNext();) {
                // The old cookie is removed before the expiry check, so adding an expired cookie
                // with the same identity deletes the stored one without a replacement.
                if (identityComparator.compare(cookie, (Cookie) it.next()) == 0) {
                    it.remove();
                    break;
                }
            }

            // only add non-expired cookies.
            if (!cookie.isExpired(new Date())) {
                cookies.add(cookie);
            }
        }
    }

    public final synchronized List getCookies() {
        // Returns a copy, so callers can iterate without holding the lock and do not see later
        // changes.
        return Collections.unmodifiableList(new ArrayList(cookies));
    }

    public final synchronized boolean clearExpired(Date date) {
        // A null date removes nothing and returns false.
        if (date == null) {
            return false;
        }

        boolean removed = false;
        for (Iterator it = cookies.iterator(); it.hasNext();) {
            if (((Cookie) it.next()).isExpired(date)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public final String toString() {
        return cookies.toString();
    }

    public final synchronized void clear() {
        cookies.clear();
    }
}
