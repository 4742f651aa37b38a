/*
 * Interactive tool that updates EXPIRATION_DATE on Model_Info rows. main connects through
 * Hibernate with the Boeing configuration and hands the session and the standard-input reader to
 * setExpirationDates. That method gathers batches of tab-delimited lines into a queue.
 * processNextTarget takes and parses one line at a time, and setExpirationDate runs each update in
 * its own committed transaction. Entering exit ends the run after the lines queued before it are
 * processed.
 */
package com.drarator.boeing.database.util;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.AuroraException;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.DatabaseUtility;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;
import com.drarator.boeing.database.hibernate.BoeingHibernateConfigFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.LinkedList;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class SetExpirationDates extends DatabaseUtility
{
    public static void main(String[] args) throws IOException
    {
        ConfigObject config = AuroraEntry.parseCommandLine(args);
        InfoLogger.attach(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

        setAccessInfo(config, in);

        try
        {
            HibernateUtil.init( new BoeingHibernateConfigFactory() );
        }
        catch ( AuroraException e )
        {
            e.printStackTrace();
            return;
        }

        System.out.println("Connecting...");

        Session session = HibernateUtil.getCurrentSession();

        SetExpirationDates setter = new SetExpirationDates();
        setter.setExpirationDates(session, in);
    }

    public void setExpirationDates(Session session, BufferedReader in) throws IOException
    {
        LinkedList<String> targets = new LinkedList< String >();

        // targets becomes null only when processNextTarget reports exit. Each pass processes one
        // queued line, and the prompt is shown again only after the queue empties.
        while (targets != null)
        {
            if (targets.size() == 0)
            {
                System.out.println("");
                System.out.println("Expiration date(s) to set:");
                System.out.println("BEMS\tlast modified date (or earlier)(MM/DD/YYYY)\texpiration date (MM/DD/YYYY)");
                System.out.println("123456\t01/01/2014\t06/01/2014");
                System.out.println("(tab delimited)");
                System.out.println("(You can enter more than one at the same time, but each should be on its own line)");
                System.out.println("Enter an empty line to process the batch or exit to process the batch and quit");
                String entry;
                do
                {
                    entry = in.readLine();
                    // End of input or a blank line ends the batch. exit is queued before stopping,
                    // so lines entered ahead of it are still processed.
                    if (entry == null || entry.trim().equals("")) break;
                    targets.add(entry);
                    if (entry.equalsIgnoreCase("exit")) break;
                } while (true);
            }

            // An empty batch, such as a blank line or end of input right after the prompt, ends
            // the run.
            if (targets.size() == 0) return;
            final boolean continueRun = processNextTarget(session, targets);
            if (! continueRun) targets = null;
        } // end until signalled to stop
    } // end setExpirationDates()

    /**
     * Processes the next target and returns a boolean telling whether the run may continue
     * @return false once "exit" is reached, true otherwise
     */
    protected boolean processNextTarget(Session session,  LinkedList<String> targets)
    {
        // An empty queue is treated as exit.
        final String nextCommand = (targets.size() == 0) ? "exit" : targets.removeFirst();
        
        if (nextCommand.equalsIgnoreCase("exit")) return false;
        
        System.out.println("Processing " + nextCommand);
        final String[] arguments = nextCommand.split("\t");
        // For example, "123456" alone yields one field and is reported and skipped, while the run
        // continues.
        if (arguments.length < 2)
        {
            System.out.println("\tCould not parse; expected tab-delimited list with a minimum of BEMS and target date");
            return true;
        }
        
        final String bems = arguments[0];
        final String targetDate = arguments[1];
        // With only two fields the expiration date equals the target date. For example,
        // "123456<tab>01/01/2014" sets expiration 01/01/2014 on that user's rows last saved on or
        // before 01/01/2014.
        String expirationDate = targetDate;
        if (arguments.length > 2) expirationDate = arguments[2];
        final boolean continueRun = setExpirationDate(session, bems, targetDate, expirationDate);
        
        if (! continueRun)
        {
            System.out.println("Encountered DB error; terminating run");
        }
        
        return true;
    } // end processNextTarget()
    
    /** Sets the expiration date of the models last saved by the given user on or before the target date; returns false on a database error */
    protected boolean setExpirationDate(Session session, String bems, String targetDate, String expirationDate)
    {
        Transaction tx = null;
        Connection connection = null;
        
        try
        {
            // The session used is whatever HibernateUtil.getCurrentSession returns at this point,
            // replacing the argument.
            session = HibernateUtil.getCurrentSession();
            tx = session.beginTransaction();
            connection = session.connection();
            connection.setAutoCommit( false );

            // TO_DATE with the MM/DD/YYYY mask means dates must be entered in that form. The three
            // parameters are bound in order as expiration date, BEMS and target date.
            final String setStatement = "update Model_Info set EXPIRATION_DATE=TO_DATE(?, 'MM/DD/YYYY') where LAST_SAVED_BY_ID=?"
                + " and LAST_SAVED_TIME <= TO_DATE(?, 'MM/DD/YYYY')";
            System.out.println("\t" + setStatement);
            final PreparedStatement update = connection.prepareStatement(setStatement);
            update.setString(1, expirationDate);
            update.setString(2, bems);
            update.setString(3, targetDate);
            final int numUpdates = update.executeUpdate();
            System.out.println("\t" + numUpdates + " for " + bems + "\t" + targetDate + "\t" + expirationDate);
            
            // Each line commits on its own, so earlier lines stay applied if a later one fails.
            tx.commit();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            try
            {
                // Rollback failures are only printed; the method still returns false.
                if ( tx != null ) tx.rollback();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
            return false;
        }
    } // end setExpirationDate()
    
}
