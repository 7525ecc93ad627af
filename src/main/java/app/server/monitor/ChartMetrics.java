package app.server.monitor;

import java.util.Map;
import java.util.concurrent.Callable;

import net.md_5.bungee.api.plugin.Plugin;
import org.bstats.bungeecord.Metrics;
import org.bstats.charts.CustomChart;
import org.bstats.charts.DrilldownPie;
import org.bstats.charts.SingleLineChart;

/**
 * Hands the plug-in's charts on to bStats.
 */
public class ChartMetrics extends Metrics {

    public ChartMetrics(Plugin plugin, int serviceId) {
        super(plugin, serviceId);
    }

    public void addChart(CustomChart chart) {
        addCustomChart(chart);
    }

    /**
     * One number, shown as a line over time.
     */
    public static class SingleValueChart extends SingleLineChart {
        public SingleValueChart(String chartId, Callable<Integer> callable) {
            super(chartId, callable);
        }
    }

    /**
     * Numbers grouped under labels, shown as a drilldown pie.
     */
    public static class NestedValueChart extends DrilldownPie {
        public NestedValueChart(String chartId, Callable<Map<String, Map<String, Integer>>> callable) {
            super(chartId, callable);
        }
    }
}
