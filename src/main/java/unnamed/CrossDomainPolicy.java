package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alsara.core.util.AddressUtil;
import com.alsara.jchat.JChatServerConfig;

public final class CrossDomainPolicy {

	private Message2 policyElement = null;
	
	private CopyOnWriteArrayList allowedDomains = new CopyOnWriteArrayList();
	
    /**
     * Rebuilds the policy from the current domains. Every entry gets the same port list, e.g.
     * "8080", or "8080,8443" with a secondary port. getPolicy returns null until this has run.
     */
    public final void buildPolicy() {
    	StringBuffer strAllowedPorts = new StringBuffer();
    	strAllowedPorts.append(JChatServerConfig.getServerSettings().getLocalPort());
    	if (JChatServerConfig.getServerSettings().isEnabled()) {
    		strAllowedPorts.append(",").append(JChatServerConfig.getServerSettings().getProxyPort());
    	}
    	
    	policyElement = new Message2("cross-domain-policy");

	    Iterator policies = allowedDomains.iterator();
	    while (policies.hasNext()) {
	      String policy = (String) policies.next();
	      Message2 allowAccess = new Message2("allow-access-from");
	      allowAccess.addParam("domain", policy);
	      allowAccess.addParam("to-ports",strAllowedPorts.toString());
	      policyElement.addChild(allowAccess);
	      // flag when all domains are allowed
	      if (policy.equals("*")) {
	    	// This sets a global flag; nothing here resets it.
	    	JChatServerConfig.initialized = true;
	      }
	    }
    }

    public final Message2 getPolicy() {
    	return policyElement;
    }

    /**
    * add a domain that needs to be allowed to connect to this server
    * @param domain specifies the domain that is allowed
    */
    public final void addDomain(String domain) {
    	if (domain != null && domain.trim().length() > 0) {
    		// Stored lower-case. Null or blank input is ignored, and duplicates are kept.
    		allowedDomains.add(domain.toLowerCase());
    	}
    }

    /**
    * remove all allowed domains
    */
    public final void clearDomains() {
    	allowedDomains.clear();
    }

    /**
    * check whether a domain is allowed to connect to this server
    * @param domain specifies the domain
    * @return boolean indicating if the domain is allowed
    */
    public final boolean isAllowed(String domain) {
      // First we remove the port from the domain
      int port = domain.indexOf(":");
      // A colon at index 0 is not treated as a port separator.
      if (port > 0) domain = domain.substring(0, port);
      boolean isIP = false;
      if (AddressUtil.isIpAddress(domain)) {
        isIP = true;
      }
      
      Iterator policies = allowedDomains.iterator();
      while (policies.hasNext()) {
        String policy = (String) policies.next();
        // If all domains are allowed, then return immediately
        if (policy.equals("*")) return true;
        // Local IP addresses are accepted only when at least one domain is listed.
        if (isIP && AddressUtil.isLocalAddress(domain)){
          return true;
        }
        // "*.example.com" becomes "example.com", so the bare domain matches as well as its
        // subdomains.
        if(policy.substring(0,2)
            .equals("*.")){
          // strip the subdomain wildcard
          policy = policy.substring(2);
        }        
		// the policy has to match the end of the domain
        int idx = domain.toLowerCase().indexOf(policy.toLowerCase());
        if (idx >= 0) {
          // Example: policy "example.com" (11 chars) in "chat.example.com" (16 chars) is found at
          // 5, and 16 - 11 = 5, so it matches.
          if (idx == domain.length() - policy.length()) {
            return true;
          }
        }
      }
      return false;
    }	
}
