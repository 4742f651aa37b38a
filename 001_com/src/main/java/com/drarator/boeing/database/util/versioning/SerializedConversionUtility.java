/*
 * Rewrites serialized blobs in three tables into a newer format, row by row. Each non-null blob is
 * read through a VersioningInputStream, passed to a FileConverter with its NameMap, written
 * through a VersioningOutputStream into a byte buffer, and stored back in the same row by its key
 * columns. A null blob is written back as SQL NULL. main builds two converter and name-map pairs:
 * the first is used for EXCLUSIVITIES, and the second is shared by PROPERTY_HUSKS and
 * CRITERIA_TRANSFORMS. All three conversions run on the Hibernate session's JDBC connection inside
 * one transaction with auto-commit off, so the updates are committed together or rolled back after
 * an exception.
 */
package com.drarator.boeing.database.util.versioning;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.DatabaseUtility;
import com.drarator.aurora.filing.filer.VersioningInputStream;
import com.drarator.aurora.filing.filer.VersioningOutputStream;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.filing.filer.conversions.NameMap;
import com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v14_v15;
import com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v37_v38;
import com.drarator.aurora.filing.filer.guiinfo.conversions.Version_v14_v15_NameMap;
import com.drarator.aurora.filing.filer.guiinfo.conversions.Version_v37_v38_NameMap;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamCorruptedException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Utility for converting objects stored in blob form with the versioned
 * file converters and name maps.
 */
public class SerializedConversionUtility extends DatabaseUtility {

    /**
     * @param args command line arguments
     * @throws java.io.IOException if input/output fails
     */
    public static void main(String[] args) throws IOException {
        // The parsed config and the stdin reader are both handed to setAccessInfo below.
        final ConfigObject config = AuroraEntry.parseCommandLine(args);
        InfoLogger.attach(System.out);
        final BufferedReader in = new BufferedReader(new InputStreamReader(
                System.in));

        // This pair converts v37 data to v38 for EXCLUSIVITIES. The v14 to v15 pair that follows
        // serves the other two tables.
        final FileConverter fc1 = new FileConverter_v37_v38();
        final NameMap nm1 = new Version_v37_v38_NameMap();
        final FileConverter fc2 = new FileConverter_v14_v15();
        final NameMap nm2 = new Version_v14_v15_NameMap();
        // each map is filled as VersionHandler fills a version's map for its converter
        nm1.initNameMap(fc1.getClass());
        fc1.augmentNameMappings(nm1);
        nm2.initNameMap(fc2.getClass());
        fc2.augmentNameMappings(nm2);

        setAccessInfo(config, in);

        System.out.println("Connecting...");

        // tx and conn are declared outside the try so the catch can see tx. If beginTransaction
        // throws, tx stays null, and the null check below skips the rollback.
        Transaction tx = null;
        Connection conn = null;
        final Session hibSession = HibernateUtil.getCurrentSession();

        try {
            tx = hibSession.beginTransaction();
            // The raw SQL below runs on the session's own connection, so it takes part in the
            // Hibernate transaction. With auto-commit off, no single update is committed on its
            // own.
            conn = hibSession.connection();
            conn.setAutoCommit(false);

            // The steps run in this order. An exception in one skips the later ones and leads to a
            // rollback of every update made so far.
            convertExclusivities(conn, nm1, fc1);
            convertPropertyHusks(conn, nm2, fc2);
            convertCriteriaTransforms(conn, nm2, fc2);

            System.out.println("Finished!");
            // The commit is reached only when all three conversions return normally.
            tx.commit();

        } catch (Exception exc) {
            // The exception is printed and not rethrown, so main returns normally after a
            // rollback.
            exc.printStackTrace();
            try {
                if (tx != null) {
                    tx.rollback();
                }
            } catch (Exception exc2) { // NOPMD
                // A failed rollback is also only printed.
                exc2.printStackTrace();

            }
        }
    }

    /**
     * Converts Exclusivities from v37 to v38 format.
     *
     * @param conn      database connection.
     * @param nm        name map to apply.
     * @param converter file converter to apply.
     * @throws StreamCorruptedException
     * @throws SQLException
     * @throws IOException
     */
    private static void convertExclusivities(final Connection conn,
                                             final NameMap nm, final FileConverter converter)
            throws StreamCorruptedException, SQLException, IOException {
        System.out.println("Converting Exclusivity.target...");

        // The composite key (B_ACTIVITY_ID, MODEL_ID) is read along with the blob so that each
        // converted value can be written back to its own row.
        final PreparedStatement selectStmt = conn
                .prepareStatement("select B_ACTIVITY_ID, MODEL_ID, EXCLUSIVITY_TARGET from EXCLUSIVITIES");
        final ResultSet rSet = selectStmt.executeQuery();

        // Each row is converted and updated while this result set is still open on the same
        // connection.
        while (rSet.next()) {
            final int id = rSet.getInt(1);
            final int mid = rSet.getInt(2);
            // Under JDBC, getBinaryStream returns null when the column is SQL NULL, so newBlob
            // stays null for such rows.
            final InputStream origBlob = rSet.getBinaryStream(3);
            ByteArrayOutputStream newBlob = null;

            if (origBlob != null) {
                newBlob = new ByteArrayOutputStream();

                // Both streams wrap the same name map that the converter receives. The converter
                // reads the old format from vin and writes the new format into newBlob through
                // vout.
                final VersioningInputStream vin = new VersioningInputStream(
                        origBlob, nm);
                final VersioningOutputStream vout = new VersioningOutputStream(
                        newBlob, nm);

                converter.convert(vin, vout, nm);
            }

            final PreparedStatement updateStmt = conn
                    .prepareStatement("update EXCLUSIVITIES set EXCLUSIVITY_TARGET=? where B_ACTIVITY_ID=? and MODEL_ID=?");

            // A null original stays null: it is written back with setNull and Types.BINARY.
            if (newBlob == null) {
                updateStmt.setNull(1, Types.BINARY);
            } else {
                // toByteArray takes every byte the converter wrote to newBlob.
                updateStmt.setBytes(1, newBlob.toByteArray());
            }

            updateStmt.setInt(2, id);
            updateStmt.setInt(3, mid);
            updateStmt.executeUpdate();
            updateStmt.close();

        }

        // The select is closed only after the loop. An exception closes neither statement here.
        selectStmt.close();
    }

    /**
     * Converts Property Husks from v14 to v15 format.
     *
     * @param conn      database connection.
     * @param nm        name map to apply.
     * @param converter file converter to apply.
     * @throws StreamCorruptedException
     * @throws SQLException
     * @throws IOException
     */
    private static void convertPropertyHusks(final Connection conn,
                                             final NameMap nm, final FileConverter converter)
            throws StreamCorruptedException, SQLException, IOException {

        System.out.println("Converting PropertyHusk.value...");

        // This table is keyed by PROPERTY_HUSK_ID alone, so the update below binds a single key
        // parameter.
        final PreparedStatement selectStmt = conn
                .prepareStatement("select PROPERTY_HUSK_ID, VALUE from PROPERTY_HUSKS");
        final ResultSet rSet = selectStmt.executeQuery();

        while (rSet.next()) {
            final int id = rSet.getInt(1);
            // A SQL NULL value gives a null stream and skips conversion, as in
            // convertExclusivities.
            final InputStream origBlob = rSet.getBinaryStream(2);
            ByteArrayOutputStream newBlob = null;

            if (origBlob != null) {
                newBlob = new ByteArrayOutputStream();

                final VersioningInputStream vin = new VersioningInputStream(
                        origBlob, nm);
                final VersioningOutputStream vout = new VersioningOutputStream(
                        newBlob, nm);

                // This uses the v14 to v15 pair that main passes for both this table and
                // CRITERIA_TRANSFORMS.
                converter.convert(vin, vout, nm);
            }

            final PreparedStatement updateStmt = conn
                    .prepareStatement("update PROPERTY_HUSKS set VALUE=? where PROPERTY_HUSK_ID=?");

            // A null value is written back as SQL NULL, and converted bytes replace the old ones.
            if (newBlob == null) {
                updateStmt.setNull(1, Types.BINARY);
            } else {
                updateStmt.setBytes(1, newBlob.toByteArray());
            }

            updateStmt.setInt(2, id);
            updateStmt.executeUpdate();
            updateStmt.close();

        }

        selectStmt.close();
    }

    /**
     * Converts Criteria Transforms from v14 to v15 format.
     *
     * @param conn      database connection.
     * @param nm        name map to apply.
     * @param converter file converter to apply.
     * @throws StreamCorruptedException
     * @throws SQLException
     * @throws IOException
     */
    private static void convertCriteriaTransforms(final Connection conn,
                                                  final NameMap nm, final FileConverter converter)
            throws StreamCorruptedException, SQLException, IOException {

        System.out.println("Converting CriteriaTransform.value...");

        // Rows are keyed by CRITERIA_RULE_ID together with LIST_INDEX, and both are bound in the
        // update.
        final PreparedStatement selectStmt = conn
                .prepareStatement("select CRITERIA_RULE_ID, LIST_INDEX, VALUE from CRITERIA_TRANSFORMS");
        final ResultSet rSet = selectStmt.executeQuery();

        while (rSet.next()) {
            final int id = rSet.getInt(1);
            final int index = rSet.getInt(2);
            final InputStream origBlob = rSet.getBinaryStream(3);
            ByteArrayOutputStream newBlob = null;

            if (origBlob != null) {
                newBlob = new ByteArrayOutputStream();

                final VersioningInputStream vin = new VersioningInputStream(
                        origBlob, nm);
                final VersioningOutputStream vout = new VersioningOutputStream(
                        newBlob, nm);

                // The same name map instance converts both PROPERTY_HUSKS and this table.
                converter.convert(vin, vout, nm);
            }

            final PreparedStatement updateStmt = conn
                    .prepareStatement("update CRITERIA_TRANSFORMS set VALUE=? where CRITERIA_RULE_ID=? and LIST_INDEX=?");

            // Null blobs are kept as SQL NULL, as in the other two conversions.
            if (newBlob == null) {
                updateStmt.setNull(1, Types.BINARY);
            } else {
                updateStmt.setBytes(1, newBlob.toByteArray());
            }

            updateStmt.setInt(2, id);
            updateStmt.setInt(3, index);
            updateStmt.executeUpdate();
            updateStmt.close();

        }

        selectStmt.close();
    }
}
