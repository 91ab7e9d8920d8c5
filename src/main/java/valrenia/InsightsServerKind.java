package valrenia;

/**
 * The kind of server a host counts as for billing, set by InsightsInventoryItem and counted in
 * its own bucket by InsightsInventory.getSummary.
 */
public enum InsightsServerKind {
    VIRTUAL,
    PHYSICAL,
    VIRTUAL_FOR_SAP,
    PHYSICAL_FOR_SAP,
    /**
     * Takes precedence over physical and SAP when a host is both.
     */
    MARKETPLACE
}
