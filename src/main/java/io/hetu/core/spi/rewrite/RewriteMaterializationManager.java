package io.hetu.core.spi.rewrite;

import java.util.List;

/**
 * A view is added with its handle as a list of name parts but removed by a single handle string.
 * removeMaterializedView returns false when no view was removed.
 */
public interface RewriteMaterializationManager
{
    /**
     * Add a materialized view.
     *
     * @param mixedCaseCatalogName catalog name
     * @param mixedCaseSchemaName schema name
     * @param materializedViewHandle materialized view handle
     * @param targetTable target table
     */
    void addMaterializedView(String mixedCaseCatalogName, String mixedCaseSchemaName, List<String> materializedViewHandle, List<String> targetTable);

    /**
     * Remove a materialized view.
     *
     * @param materializedViewHandle materialized view handle
     * @return true if the materialized view was removed, otherwise false
     */
    boolean removeMaterializedView(String materializedViewHandle);
}
