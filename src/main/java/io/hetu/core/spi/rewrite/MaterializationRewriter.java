package io.hetu.core.spi.rewrite;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Expected order: prepareContext yields the Context passed to later calls, and
 * prepareMaterializationForRewrite runs before rewriteSql; a false result lets the caller skip
 * rewriting. rewriteSql returns the input sql unchanged when it does not rewrite, and problems go
 * into the caller-supplied errors list. Context declares no members.
 */
public interface MaterializationRewriter
        extends RewriteMaterializationManager
{
    /**
     * Prepare the external environment for rewriting.
     *
     * @param disabled whether the external environment is disabled
     * @return {@link Context} context for rewriting
     */
    Context prepareContext(boolean disabled)
            throws RuntimeException;

    /**
     * Add a schema to the rewriter.
     *
     * @param catalog catalog name
     * @param table properties of the table
     */
    void addSchema(String catalog, Map<String, Object> table);

    /**
     * Prepare the materializations for rewriting.
     * This method is called before {@link #rewriteSql}; if the returned value is false, rewriting can be skipped.
     *
     * @param context {@link Context} context for rewriting
     * @param uses materialized views that will be used in the subsequent rewriting
     * @return true if there are any materialized views to rewrite, otherwise false
     */
    boolean prepareMaterializationForRewrite(Context context, Collection<String> uses)
            throws RuntimeException;

    /**
     * Rewrite the given sql.
     *
     * @param context {@link Context} context for rewriting
     * @param sql original sql
     * @param errors collect the errors if any
     * @return the string of rewritten sql; otherwise, return original sql
     */
    String rewriteSql(Context context, String sql, List<String> errors)
            throws RuntimeException;

    /**
     * Context for rewriting.
     */
    interface Context
    {
    }
}
