package com.gp.client.chart.pie;

import com.gp.client.chart.MxChartImplementorInterface;

/**
 * A pie chart implementation.
 */
public interface MxPieModelInterface extends MxChartImplementorInterface
{
}
