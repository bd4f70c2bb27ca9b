/*
 * Builds an "affiliate" Message2 whose enable ("On"/"Off"), id and adwords params come from the
 * ClientState2's flag, label and description.
 */
package unnamed;

public final class AffiliateElementBuilder {

    public static Message2 build(ClientState2 config) {
        Message2 affiliate = new Message2("affiliate");
        affiliate.addParam("enable", config.isEnabled() ? "On" : "Off");
        affiliate.addParam("id", config.getLabel());
        affiliate.addParam("adwords", config.getDescription());
        return affiliate;
    }
}
