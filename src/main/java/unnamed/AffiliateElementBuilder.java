package unnamed;

public final class AffiliateElementBuilder {

    /**
     * enable becomes "On" or "Off"; the label goes in "id" and the description in "adwords".
     */
    public static XmlElement build(AffiliateConfig config) {
        XmlElement affiliate = new XmlElement("affiliate");
        affiliate.addParam("enable", config.isEnabled() ? "On" : "Off");
        affiliate.addParam("id", config.getLabel());
        affiliate.addParam("adwords", config.getDescription());
        return affiliate;
    }
}
