/*
 * Stand-in for the host platform's network handler settings of a connection: string properties
 * that may hold ${name} variables.
 */
package org.jkiss.dbeaver.model.net;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.utils.IVariableResolver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBWHandlerConfiguration {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    @Nullable
    private final DBPDataSourceContainer dataSource;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public DBWHandlerConfiguration(@Nullable DBPDataSourceContainer dataSource) {
        this.dataSource = dataSource;
    }

    public DBWHandlerConfiguration(DBWHandlerConfiguration source) {
        this(source.dataSource);
        properties.putAll(source.properties);
    }

    @Nullable
    public DBPDataSourceContainer getDataSource() {
        return dataSource;
    }

    @Nullable
    public String getStringProperty(String name) {
        Object value = properties.get(name);
        return value == null ? null : value.toString();
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public void setProperties(Map<String, ?> properties) {
        this.properties.clear();
        this.properties.putAll(properties);
    }

    /**
     * Replaces the ${name} variables in the properties with the resolver's values; unknown ones
     * stay as they are.
     */
    public void resolveDynamicVariables(IVariableResolver resolver) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (entry.getValue() instanceof String) {
                Matcher matcher = VARIABLE.matcher((String) entry.getValue());
                StringBuilder result = new StringBuilder();
                while (matcher.find()) {
                    String value = resolver.get(matcher.group(1));
                    matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
                }
                matcher.appendTail(result);
                entry.setValue(result.toString());
            }
        }
    }
}
