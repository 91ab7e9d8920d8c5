/*
 * Holds one immutable-by-default snapshot of subscription-affecting counts, filled entirely
 * through the constructor and then read back through getters, as the report's console output does.
 * The counts cover product cores, sockets and systems, plus RHEL 5 to 9 systems split into virtual
 * and physical. Only a few counts can change after construction, through setters; the rest stay as
 * passed in.
 */
package valrenia;

/**
 * A summary of affecting subscription information based on the Insights inventory generated from
 * Insights API calls. This class is a collection of systems/cores
 * affecting subscription counts.
 * 
 */
public class InsightsSummary {

    /**
     * Each of these zero initial values is replaced, because the only constructor assigns every
     * field, so a summary never shows a default zero unless zero was passed.
     */
    private int coresOfJWS = 0;
    private int coresOfEAP = 0;
    private int socketsOfRHV = 0;
    private int systemsWithHA = 0;
    private int systemsWithAnsible = 0;
    private int systemsWithDirectoryServer = 0;
    private int virtualSystemsWithRHEL = 0;
    private int physicalSystemsWithRHEL = 0;
    private int virtualSystemsWithRHELforSAP = 0;
    private int physicalSystemsWithRHELforSAP = 0;
    private int marketplaceRHEL = 0;
    private int rhel5virtual = 0;
    private int rhel6virtual = 0;
    private int rhel7virtual = 0;
    private int rhel8virtual = 0;
    private int rhel9virtual = 0;
    private int rhel5physical = 0;
    private int rhel6physical = 0;
    private int rhel7physical = 0;
    private int rhel8physical = 0;
    private int rhel9physical = 0;
    
    /**
     * The standard set of counter with Extended Life Cycle sums included
     * @param virtualRHEL
     * @param physicalRHEL
     * @param virtualRHELforSAP
     * @param physicalRHELforSAP
     * @param marketplaceRHEL
     * @param coresOfJWS
     * @param coresOfEAP
     * @param socketsOfRHV
     * @param systemsWithHA
     * @param systemsWithAnsible
     * @param systemsWithDirectoryServer
     * @param rhel5virtual
     * @param rhel6virtual
     * @param rhel7virtual
     * @param rhel8virtual
     * @param rhel9virtual
     * @param rhel5physical
     * @param rhel6physical
     * @param rhel7physical
     * @param rhel8physical
     * @param rhel9physical
     */
    public InsightsSummary(int virtualRHEL, int physicalRHEL, int virtualRHELforSAP, int physicalRHELforSAP, 
            int marketplaceRHEL, int coresOfJWS, int coresOfEAP, int socketsOfRHV, int systemsWithHA, 
            int systemsWithAnsible, int systemsWithDirectoryServer, int rhel5virtual, int rhel6virtual,
            int rhel7virtual, int rhel8virtual, int rhel9virtual, int rhel5physical, int rhel6physical,
            int rhel7physical, int rhel8physical, int rhel9physical) {
        // Arguments are positional: RHEL and RHEL for SAP counts come first, then marketplace,
        // JWS, EAP, RHV, HA, Ansible and Directory Server, then RHEL 5 to 9 virtual, then RHEL 5
        // to 9 physical. This order differs from the field order above, and swapping two int
        // arguments still compiles, so callers must follow the parameter list exactly.
        this.virtualSystemsWithRHEL = virtualRHEL;
        this.physicalSystemsWithRHEL = physicalRHEL;
        this.virtualSystemsWithRHELforSAP = virtualRHELforSAP;
        this.physicalSystemsWithRHELforSAP = physicalRHELforSAP;
        this.marketplaceRHEL = marketplaceRHEL;
        this.coresOfJWS = coresOfJWS;
        this.coresOfEAP = coresOfEAP;
        this.socketsOfRHV = socketsOfRHV;
        this.systemsWithHA = systemsWithHA;
        this.systemsWithAnsible = systemsWithAnsible;
        this.systemsWithDirectoryServer = systemsWithDirectoryServer;
        this.rhel5virtual = rhel5virtual;
        this.rhel6virtual = rhel6virtual;
        this.rhel7virtual = rhel7virtual;
        this.rhel8virtual = rhel8virtual;
        this.rhel9virtual = rhel9virtual;
        this.rhel5physical = rhel5physical;
        this.rhel6physical = rhel6physical;
        this.rhel7physical = rhel7physical;
        this.rhel8physical = rhel8physical;
        this.rhel9physical = rhel9physical;
    }
    
    public int getVirtualSystemsWithRHEL() {
        return virtualSystemsWithRHEL;
    }

    public int getPhysicalSystemsWithRHEL() {
        return physicalSystemsWithRHEL;
    }
    
    public int getPhysicalSystemsWithRHELforSAP() {
        return physicalSystemsWithRHELforSAP;
    }

    /**
     * Returns the field named marketplaceRHEL; the getter name adds "Virtual" and "Systems", but
     * no other value is involved.
     */
    public int getVirtualMarketplaceSystemsWithRHEL() {
        return marketplaceRHEL;
    }
    
    public int getVirtualSystemsWithRHELforSAP() {
        return virtualSystemsWithRHELforSAP;
    }

    public int getCoresOfJWS() {
        return coresOfJWS;
    }

    /**
     * Setters exist only for the JWS, EAP, RHV, HA and Ansible counts, so these are the only
     * values that can be adjusted after construction.
     */
    public void setCoresOfJWS(int coresOfJWS) {
        this.coresOfJWS = coresOfJWS;
    }

    public int getCoresOfEAP() {
        return coresOfEAP;
    }

    public void setCoresOfEAP(int coresOfEAP) {
        this.coresOfEAP = coresOfEAP;
    }

    public int getSocketsOfRHV() {
        return socketsOfRHV;
    }

    public void setSocketsOfRHV(int socketsOfRHV) {
        this.socketsOfRHV = socketsOfRHV;
    }

    public int getSystemsWithHA() {
        return systemsWithHA;
    }

    public void setSystemsWithHA(int systemsWithHA) {
        this.systemsWithHA = systemsWithHA;
    }
    public int getSystemsWithAnsible() {
        return systemsWithAnsible;
    }

    public void setSystemsWithAnsible(int systemsWithAnsible) {
        this.systemsWithAnsible = systemsWithAnsible;
    }

    /**
     * Directory Server has no setter, so this count stays as given to the constructor.
     */
    public int getSystemsWithDirectoryServer() {
        return systemsWithDirectoryServer;
    }
    
    /**
     * Each RHEL release is kept as a virtual and physical pair, and the report prints one line per
     * release, for example "RHEL 7: 3 virtual, 5 physical".
     */
    public int getRhel5virtual() {
        return rhel5virtual;
    }

    public int getRhel6virtual() {
        return rhel6virtual;
    }

    public int getRhel7virtual() {
        return rhel7virtual;
    }

    public int getRhel8virtual() {
        return rhel8virtual;
    }

    public int getRhel9virtual() {
        return rhel9virtual;
    }

    public int getRhel5physical() {
        return rhel5physical;
    }

    public int getRhel6physical() {
        return rhel6physical;
    }

    public int getRhel7physical() {
        return rhel7physical;
    }

    public int getRhel8physical() {
        return rhel8physical;
    }

    public int getRhel9physical() {
        return rhel9physical;
    }

    /**
     * The ELS counts are the RHEL 6 fields themselves, not separate values. For example, a summary
     * built with rhel6virtual of 4 returns 4 from both getRhel6virtual and getVirtualELS. The
     * report's ELS lines call getRhel6virtual and getRhel6physical directly.
     */
    public int getVirtualELS() {
        return rhel6virtual;
    }

    /**
     * Like getVirtualELS, this returns a RHEL 6 count, so it always matches getRhel6physical for
     * the same summary.
     */
    public int getPhysicalELS() {
        return rhel6physical;
    }

}
