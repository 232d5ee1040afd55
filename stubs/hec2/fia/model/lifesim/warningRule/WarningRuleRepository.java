/*
 * Stand-in for the application's store of warning rules (plain): one CSV file, one line per
 * time-series conditional, e.g.
 *   rule,configuration,item,location,apart,bpart,cpart
 *   Evacuate,Flood1,0,XS1,RIVER,XS1,FLOW
 * Lines of the same rule and item form one conditional item, in file order.
 */
package hec2.fia.model.lifesim.warningRule;

import com.rma.io.RmaFile;
import hec.model.Conditional;
import hec.model.ConditionalItem;
import hec.model.ConditionalValue;
import hec2.fia.model.lifesim.TimeSeriesConditional;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WarningRuleRepository
{
    private static final String HEADER = "rule,configuration,item,location,apart,bpart,cpart";
    private final RmaFile _file;
    private final List<WarningRule> _rules = new ArrayList<>();

    public WarningRuleRepository(RmaFile file)
    {
        _file = file;
    }

    public List<WarningRule> getWarningRules()
    {
        return _rules;
    }

    /**
     * Reads the rules from the file; a missing file holds no rules.
     */
    public void load() throws IOException
    {
        _rules.clear();
        if(!_file.exists())
            return;
        Map<String, String> configurations = new LinkedHashMap<>();
        Map<String, Map<String, List<ConditionalValue>>> items = new LinkedHashMap<>();
        List<String> lines = Files.readAllLines(_file.toPath());
        for(String line : lines.subList(1, lines.size()))
        {
            if(line.trim().isEmpty())
                continue;
            String[] f = line.split(",", -1);
            TimeSeriesConditional tsc = new TimeSeriesConditional();
            tsc.setLocation(f[3]);
            tsc.setAPart(f[4]);
            tsc.setBPart(f[5]);
            tsc.setCPart(f[6]);
            configurations.putIfAbsent(f[0], f[1]);
            items.computeIfAbsent(f[0], k -> new LinkedHashMap<>())
                .computeIfAbsent(f[2], k -> new ArrayList<>()).add(new ConditionalValue(tsc));
        }
        for(Map.Entry<String, String> rule : configurations.entrySet())
        {
            List<ConditionalItem> ruleItems = new ArrayList<>();
            for(List<ConditionalValue> values : items.get(rule.getKey()).values())
                ruleItems.add(new ConditionalItem(values));
            _rules.add(new WarningRule(rule.getKey(), rule.getValue(), new Conditional(ruleItems)));
        }
    }

    public void save() throws IOException
    {
        _file.getAbsoluteFile().getParentFile().mkdirs();
        try(PrintWriter w = new PrintWriter(Files.newBufferedWriter(_file.toPath())))
        {
            w.println(HEADER);
            for(WarningRule rule : _rules)
            {
                List<ConditionalItem> ruleItems = rule.getConditional().getConditionalItems();
                for(int i = 0; i < ruleItems.size(); i++)
                {
                    ConditionalValue value;
                    for(int j = 0; (value = ruleItems.get(i).getConditionalValue(j)) != null; j++)
                    {
                        TimeSeriesConditional tsc = (TimeSeriesConditional) value.getValue();
                        w.println(String.join(",", rule.getName(), rule.getInundationConfigurationName(),
                            Integer.toString(i), text(tsc.getLocation()), text(tsc.getAPart()),
                            text(tsc.getBPart()), text(tsc.getCPart())));
                    }
                }
            }
        }
    }

    private static String text(String s)
    {
        return s == null ? "" : s;
    }
}
