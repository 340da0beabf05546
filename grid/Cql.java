/*
 * Executes each command-line argument as CQL against the local Cassandra server. An argument that
 * names a regular file is read from disk, the text is split at every semicolon, and each result's
 * column definitions and rows are printed. One session serves every argument in order, so a
 * statement may rely on what an earlier one created.
 */
package edu.cynovia.samza.grid;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs CQL statements on the Cassandra server at 127.0.0.1 and prints the rows they return, as no CQL
 * shell can be had here. Launched as one source file by bin/grid cql.
 */
public class Cql {

    /**
     * Run the statements, each ended by a semicolon
     *
     * @param args files of statements, or statements
     * @throws Exception when a file cannot be read or a statement fails
     */
    public static void main(String[] args) throws Exception {
        // Connect to the local server; closing the cluster closes its session too
        try (Cluster cluster = Cluster.builder().addContactPoint("127.0.0.1").build()) {
            Session session = cluster.connect();
            for (String arg : args) {
                // Read the statements from the file where the argument names one
                Path path = Path.of(arg);
                // Any argument that is not a regular file, including a missing path or a
                // directory, is run as statement text.
                String text = Files.isRegularFile(path) ? Files.readString(path) : arg;
                // The split is plain text, so a semicolon inside a quoted literal also ends a
                // piece.
                for (String statement : text.split(";")) {
                    // Skips the blank piece after a trailing semicolon and any empty piece between
                    // two semicolons.
                    if (statement.isBlank()) {
                        continue;
                    }
                    // Print the columns, then each row, of what the statement returns
                    ResultSet rows = session.execute(statement);
                    // Statements that return no columns print no header.
                    if (rows.getColumnDefinitions().size() > 0) {
                        System.out.println(rows.getColumnDefinitions());
                    }
                    // Iterating the result set fetches further pages from the server as they are
                    // needed.
                    rows.forEach(System.out::println);
                }
            }
        }
    }
}
