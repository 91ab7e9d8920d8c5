package valrenia;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This code displays a summary of subscription information provided by
 * the Insights API client. A report is generated with a csv file with system
 * details affecting subscription counts. This is the entry point into the jar file,
 * the insights api token is passed in on the command line and an Insights REST API
 * call is made. This will provide all the data for generating the report.
 * 
 */
public class InsightsReport {

    /**
     * The Insights api token is retrieved from the command line arguments. From here,
     * the Insights Inventory is built and a subscription summary is acquired. A csv file with
     * all systems and affecting subscription details is also generated. Output to the screen is summarized
     * from the subscription summary data.
     * @param args the Insights api token as first argument, or --help
     */
    public static void main(String args[]) {
        // Stays empty only when the help branch runs, and that branch exits before the token is
        // used.
        String insightAPIKey = "";
        // An absent argument and an explicit --help both print usage and exit with status zero, so
        // no API call is made without a token.
        if (args.length == 0 || "--help".equals(args[0])) {
            System.out.println("Type 'java -jar InsightsReport.jar \"insights api token\"' where insights api token can be generated from https://access.redhat.com/management/api by clicking the Generate Token button.");
            System.exit(0);
        } else {
            insightAPIKey = args[0];
        }
        // Any exception from building the inventory or reading the summary is printed and
        // swallowed, so the process still ends normally and no summary lines or csv appear.
        try {
            // Call Insights to build inventory
            InsightsInventory.getInstance().buildInventory(insightAPIKey);
            // display report to user
            InsightsSummary iSummary = InsightsInventory.getInstance().getSummary();
            // Each line pairs a fixed billing label with one summary counter, so renaming a getter
            // or reordering the constructor arguments must keep these pairings aligned.
            System.out.println("(RH00734MO)High Availability (On-Demand, 1 Virtual Node, Monthly, Billing):                                        " + iSummary.getSystemsWithHA());
            System.out.println("(MCT3560MO)Red Hat Virtualization, Premium (On-Demand, Without Guest OS, 1-Socket, Monthly, Billing):              " + iSummary.getSocketsOfRHV());                
            System.out.println("(RH02655MO)Red Hat Enterprise Linux with Smart Management, Premium (On-Demand, 1 Physical Node, Monthly, Billing): " + iSummary.getPhysicalSystemsWithRHEL());            
            System.out.println("(RH02656MO)Red Hat Enterprise Linux with Smart Management, Premium (On-Demand, 1 Virtual Node, Monthly, Billing):  " + iSummary.getVirtualSystemsWithRHEL());            
            System.out.println("(MW00116MO)Red Hat JBoss Enterprise Application Platform, Premium (1 Core, Monthly, On-Demand, Billing):           " + iSummary.getCoresOfEAP());                
            System.out.println("(MW00124MO)Red Hat JBoss Web Server, Premium (1 Core, Monthly, On-Demand, Billing):                                " + iSummary.getCoresOfJWS());                    
            System.out.println("(RH02618MO)Red Hat Enterprise Linux for SAP Applications with Smart Management, Premium (On-Demand, 1 Physical Node, Monthly, Billing): " + iSummary.getPhysicalSystemsWithRHELforSAP());           
            System.out.println("(RH02617MO)Red Hat Enterprise Linux for SAP Applications with Smart Management, Premium (On-Demand, 1 Virtual Node, Monthly, Billing):  " + iSummary.getVirtualSystemsWithRHELforSAP());            
            System.out.println("****** ELS *********************************************************************");
            // The ELS lines reuse the RHEL 6 virtual and physical counts, so they always match the
            // RHEL 6 row printed below.
            System.out.println("(RH02615MO) Red Hat Enterprise Linux Extended Life Cycle Support (1 Virtual Node, Monthly, On-Demand, Billing): " + iSummary.getRhel6virtual());
            System.out.println("(RH02616MO) Red Hat Enterprise Linux Extended Life Cycle Support (1 Physical Node, Monthly, On-Demand, Billing): " + iSummary.getRhel6physical());
            System.out.println("********************************************************************************");
            System.out.println("****** RHEL Versions ***********************************************************");
            System.out.println("RHEL 5: " + iSummary.getRhel5virtual() + " virtual, " + iSummary.getRhel5physical() + " physical");
            System.out.println("RHEL 6: " + iSummary.getRhel6virtual() + " virtual, " + iSummary.getRhel6physical() + " physical");
            System.out.println("RHEL 7: " + iSummary.getRhel7virtual() + " virtual, " + iSummary.getRhel7physical() + " physical");
            System.out.println("RHEL 8: " + iSummary.getRhel8virtual() + " virtual, " + iSummary.getRhel8physical() + " physical");
            System.out.println("RHEL 9: " + iSummary.getRhel9virtual() + " virtual, " + iSummary.getRhel9physical() + " physical");
            // The csv is written after the summary lines print, so a console report can exist even
            // when the file write fails.
            writeDetailFile();
            System.out.println("********************************************************************************");
            // Printed even if writing the csv failed, because writeDetailFile reports its
            // IOException itself and returns normally.
            System.out.println("Details of all systems can be found in insights_inventory.csv");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Write system details to the csv file.
     */
    private static void writeDetailFile(){
        try
        {    
            // The relative name puts the csv in the working directory and replaces any earlier
            // file of the same name.
            FileWriter fw = new FileWriter("insights_inventory.csv");
            PrintWriter pw = new PrintWriter(fw);
            // The inventory must already be built by buildInventory, since this reads the same
            // singleton instance.
            InsightsInventory.getInstance().writeInventory(pw);
            // Closing the PrintWriter flushes and closes the FileWriter too; if writeInventory
            // throws, neither is closed.
            pw.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

}
