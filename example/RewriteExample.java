/*
 * An in-memory MaterializationRewriter that swaps materialized-view names in SQL for their target
 * tables. addSchema records "schema.table" names per catalog, and addMaterializedView maps a
 * dotted view name to its catalog and dotted target. prepareContext stores the context unless
 * disabled, and prepareMaterializationForRewrite then needs that same context and at least one
 * known view. rewriteSql checks each view's target against its catalog's tables before replacing
 * it, which main walks through in order.
 */
import io.hetu.core.spi.rewrite.MaterializationRewriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Example only: a minimal in-memory provider of {@link MaterializationRewriter}, as a caller's
 * provider plug-in would hand one in, and a main that calls it in the order the Javadoc gives.
 */
public class RewriteExample
        implements MaterializationRewriter
{
    private final Map<String, Set<String>> tables = new HashMap<>();
    private final Map<String, List<String>> views = new HashMap<>();
    /**
     * Null when disabled, so every later prepareMaterializationForRewrite call returns false.
     */
    private Context live;

    @Override
    public Context prepareContext(boolean disabled)
    {
        Context context = new Context() {};
        live = disabled ? null : context;
        return context;
    }

    @Override
    public void addSchema(String catalog, Map<String, Object> table)
    {
        tables.computeIfAbsent(catalog, key -> new HashSet<>()).add(table.get("schema") + "." + table.get("table"));
    }

    @Override
    public void addMaterializedView(String mixedCaseCatalogName, String mixedCaseSchemaName, List<String> materializedViewHandle, List<String> targetTable)
    {
        // Value index 0 is the catalog and index 1 the target; a repeated view name overwrites the
        // earlier entry.
        views.put(String.join(".", materializedViewHandle), List.of(mixedCaseCatalogName, String.join(".", targetTable)));
    }

    @Override
    public boolean removeMaterializedView(String materializedViewHandle)
    {
        return views.remove(materializedViewHandle) != null;
    }

    @Override
    public boolean prepareMaterializationForRewrite(Context context, Collection<String> uses)
    {
        // Contexts are compared by reference, so only the latest one from prepareContext passes.
        return live != null && context == live && uses.stream().anyMatch(views::containsKey);
    }

    @Override
    public String rewriteSql(Context context, String sql, List<String> errors)
    {
        String result = sql;
        for (Map.Entry<String, List<String>> view : views.entrySet()) {
            String target = view.getValue().get(1);
            // Word boundaries keep "sales.daily_mv" from matching inside "sales.daily_mv2".
            Matcher matcher = Pattern.compile("\\b" + Pattern.quote(view.getKey()) + "\\b").matcher(result);
            if (!matcher.find()) {
                continue;
            }
            if (tables.getOrDefault(view.getValue().get(0), Set.of()).contains(target)) {
                // quoteReplacement makes any "$" or "\" in the target literal.
                result = matcher.replaceAll(Matcher.quoteReplacement(target));
            }
            else {
                // The SQL keeps the view name, and callers can reuse the list to gather errors
                // across calls.
                errors.add("target table " + target + " of view " + view.getKey() + " was never added");
            }
        }
        return result;
    }

    /**
     * Plays the caller: prepares a context, adds a schema and two views, rewrites and removes.
     */
    public static void main(String[] args)
    {
        MaterializationRewriter rewriter = new RewriteExample();
        Context context = rewriter.prepareContext(false);
        rewriter.addSchema("hive", Map.of("schema", "sales", "table", "daily_totals"));
        rewriter.addMaterializedView("hive", "sales", List.of("sales", "daily_mv"), List.of("sales", "daily_totals"));
        rewriter.addMaterializedView("hive", "sales", List.of("sales", "weekly_mv"), List.of("weekly_totals"));
        if (rewriter.prepareMaterializationForRewrite(context, List.of("sales.daily_mv", "sales.weekly_mv"))) {
            List<String> errors = new ArrayList<>();
            // "sales.daily_totals" is under "hive", so this prints "SELECT total FROM
            // sales.daily_totals".
            System.out.println(rewriter.rewriteSql(context, "SELECT total FROM sales.daily_mv", errors));
            // "weekly_totals" is not in hive's set, so the SQL is unchanged and one error is
            // added.
            System.out.println(rewriter.rewriteSql(context, "SELECT total FROM sales.weekly_mv", errors));
            System.out.println("errors: " + errors);
        }
        // Prints true, and the second call prints false because the entry is gone.
        System.out.println(rewriter.removeMaterializedView("sales.daily_mv"));
        System.out.println(rewriter.removeMaterializedView("sales.daily_mv"));
    }
}
