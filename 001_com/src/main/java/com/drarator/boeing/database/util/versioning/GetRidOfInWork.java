/*
 * Clears the In Work status from Boeing jobs in one transaction. It first scrolls every In Work
 * job without an actual end. For jobs with a remaining duration, it moves the early start up to
 * the as-of time when that is later than the actual start. The remaining duration, or failing that
 * the safe duration divided by 24, also caps the job's DAYS_DURATION, and each job's changes go
 * out as one SCHEDULABLES update. Finally, In Work jobs with an actual end become Complete and the
 * rest become Idle with their actual start flag cleared.
 */
package com.drarator.boeing.database.util.versioning;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.DatabaseUtility;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.hibernate.CacheMode;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class GetRidOfInWork extends DatabaseUtility{
    public static void main(String[] args) throws IOException {
        ConfigObject config = AuroraEntry.parseCommandLine(args);

        InfoLogger.attach(System.out);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        setAccessInfo(config, in);
        System.out.println("Connecting...");
        long startTime = System.currentTimeMillis();
        Session session = HibernateUtil.getCurrentSession();

        Transaction tx = null;
        Connection connection = null;
        try {

            tx = session.beginTransaction();
            connection = session.connection();
            connection.setAutoCommit(false);

            int count =0;

            // run through each in-work job. If it has a remaining duration, move the early start date to the
            // as-of time; then shorten the duration where needed
            ScrollableResults jobs =
                    session.createQuery("select id.elementId, id.modelId, remainingDuration, ipNumber, asOfTime, actualStart, " +
                    "safeDuration, daysDuration from BoeingJob where status='In Work' and " +
                            "actual_end_set=0" )
                    .setCacheMode(CacheMode.IGNORE).setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY);

            int flushCounter=0;
            // Scrolling is forward-only, read-only and bypasses the second-level cache, and the
            // session is flushed and cleared every 20 rows; the row counter is printed for every
            // job.
            while (jobs.next()) {
                flushCounter++;
                System.out.println(flushCounter);

                // Holds only the columns this job needs changed; an empty map means no update is
                // issued for the job.
                Map<String,Object> columnsToChange = new HashMap<>();

                Integer id = jobs.getInteger(0);
                Long modelId = jobs.getLong(1);
                Double remDur = jobs.getDouble(2);
                String ip = jobs.getString(3);

                Double durToConsider = null;

                if(remDur!=null){
                    // the job's dates are ShaiCalendars
                    Date asOf = jobs.get(4) == null ? null : ((Calendar) jobs.get(4)).getTime();
                    Date actualStart = jobs.get(5) == null ? null : ((Calendar) jobs.get(5)).getTime();
                    // The early start moves only when an as-of time exists and either there is no
                    // actual start or the as-of time is after it; an as-of time equal to the
                    // actual start leaves the date alone.
                    if(asOf!=null && (actualStart == null || asOf.after(actualStart)) ){
                        System.out.println(String.format("Setting early start of %s from %s to %s", ip, actualStart, asOf));
                        columnsToChange.put("EARLY_START_DATE", asOf);
                    }

                    durToConsider = remDur;
                } else{
                    // With a safe duration of 36 the candidate is 36 / 24 = 1.5. When both
                    // durations are null, the duration column is not touched.
                    Double safeDuration=jobs.getDouble(6);
                    if(safeDuration!=null){
                        // no remaining duration; fall back to the safe duration, converted to days
                        durToConsider = safeDuration / 24 ;
                    }
                }

                Double daysDur = jobs.getDouble(7);

                // The duration is only ever filled in or shortened: it is written when unset,
                // equal to -1, or larger than the candidate. A daysDuration of 5 with a remaining
                // 3 writes 3, while a daysDuration of 2 with a remaining 3 leaves 2.
                if(durToConsider!=null &&( daysDur==null || daysDur==-1 || daysDur > durToConsider)){
                    System.out.println(String.format("Setting duration of %s from %s to %s", ip, daysDur, durToConsider));
                    columnsToChange.put("DAYS_DURATION", durToConsider);
                }


                if(!columnsToChange.isEmpty()) {
                    // something needs to be changed
                    StringBuilder sqlBuilder = new StringBuilder("update SCHEDULABLES set ");
                    // Column names and bound values both come from the same unmodified HashMap,
                    // whose keySet and values iterate in the same order, so parameter n matches
                    // the nth column named in the SET clause.
                    Iterator<String> it = columnsToChange.keySet().iterator();
                    while(it.hasNext()){
                        String colName = it.next();
                        sqlBuilder.append(colName);
                        sqlBuilder.append("=?");
                        if(it.hasNext()){
                            sqlBuilder.append(",");
                        }
                        sqlBuilder.append(" ");
                    }

                    // The job's element id and model id are appended as text to match
                    // SCHEDULABLE_ID and SCHEDULABLE_MID; only the changed column values are bound
                    // as parameters.
                    sqlBuilder.append("where SCHEDULABLE_ID=");
                    sqlBuilder.append(id);
                    sqlBuilder.append(" and SCHEDULABLE_MID=");
                    sqlBuilder.append(modelId);

                    String sql = sqlBuilder.toString();
                    System.out.println(sql);
                    PreparedStatement statement = connection.prepareStatement(sql);
                    int paramCount = 1;
                    for (Object obj : columnsToChange.values()) {
                        if (obj instanceof Date) {
                            // Dates are bound as java.sql.Date built from the millisecond value;
                            // every other value in the map is a Double.
                            statement.setDate(paramCount++, new java.sql.Date( ((Date)obj).getTime() ));
                        } else {
                            statement.setDouble(paramCount++, ((Double) obj).doubleValue());
                        }
                    }
                    statement.executeUpdate();
                    statement.close();
                }

                if (flushCounter % 20 == 0) {
                    session.flush();
                    session.clear();
                }
            }

            // These bulk updates must run after the scroll, because the scroll selects jobs by the
            // In Work status that these statements change.
            String sql = "update BOEING_JOBS set status='Complete' where status='In Work' and actual_end_set=1";
            String sql2 = "update BOEING_JOBS set status='Idle', actual_start_set=0 where status='In Work' and " +
                    "actual_end_set=0";
            System.out.println(sql);
            // count sums only these two bulk updates, so the reported total does not include the
            // per-job SCHEDULABLES updates.
            count+= connection.createStatement().executeUpdate(sql);
            System.out.println(sql2);
            count+= connection.createStatement().executeUpdate(sql2);




            long elapsedTime = System.currentTimeMillis() - startTime;
            elapsedTime /= 1000;
            System.out.println(String.format("Finished. %s jobs affected.  Took %s seconds", count, elapsedTime));

            // The commit comes last, so an exception anywhere above rolls back both the per-job
            // updates and the status changes.
            tx.commit();
        } catch (Exception e) {

            // catch and get rid of exception so database can clean up
            e.printStackTrace();
            try {
                if (tx != null) {
                    tx.rollback();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }




}
