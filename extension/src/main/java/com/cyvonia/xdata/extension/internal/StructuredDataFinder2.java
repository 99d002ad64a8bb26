/*
 * Resolves formula references by handing each name or coordinate lookup to an
 * IFormulaNodeProvider2, together with the formula source, compile context and monitor kept by
 * AbstractDataFinder.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaNodeProvider2;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xlib.IMessageMonitor;

/**
 * Same delegation as StructuredDataFinder but against IFormulaNodeProvider2. This class does not
 * declare DynamicDataFinder itself; it implements it through AbstractDataFinder.
 */
public class StructuredDataFinder2<TContextData> extends AbstractDataFinder<TContextData>{
    /**
     * 公式节点提供者
     */
    protected IFormulaNodeProvider2<TContextData> nodeProvider;

    public StructuredDataFinder2(IFormulaNodeProvider2<TContextData> nodeProvider, IFormulaSource formulaSource,
            ICompileContext<TContextData> compileContext, IMessageMonitor monitor) {
        super(formulaSource, compileContext, monitor);
        this.nodeProvider = nodeProvider;
    }

    @Override
    protected IFormulaNode findNodeByName(String groupName, String itemName) {
        // Results, null included, are returned as the provider gives them, with no caching, so
        // repeated lookups of one name reach the provider each time.
        return this.nodeProvider.findNodeByName(groupName, itemName, this.formulaSource, compileContext, monitor);
    }


    @Override
    protected IFormulaNode findNodeByCoordinates(String groupName, int[] coordinates) {
        return this.nodeProvider.findNodeByCoordinates(groupName, coordinates,this.formulaSource, compileContext, monitor);
    }


    @Override
    protected int[][] getCoordinateByCoordinates(String groupName, int[] coordinates) {
        // Here the formula source is passed to the coordinate expansion as well; this is the one
        // call whose arguments differ from StructuredDataFinder.
        return this.nodeProvider.getCoordinateByCoordinates(groupName, coordinates, this.formulaSource, compileContext, monitor);
    }
}
