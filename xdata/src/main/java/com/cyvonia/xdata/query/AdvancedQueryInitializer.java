/*
 * Extends the structured query initializer so that regions of advanced statements take part in
 * relying checks, network building and data-access passes. A relying manager that also holds
 * regions has each of those regions checked as well. While building the network, each statement's
 * regions are registered as execute regions and its region-owned columns attached to them,
 * statement by statement, before the superclass builds the rest. The data-access build and order
 * passes first let the superclass handle the statement, then send the same visitor into each
 * region in index order.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IAdvancedStatement;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryColumn;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xdata.IQueryRegionContainer;
import com.cyvonia.xdata.IQueryRequest;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.IRelyingManager;
import com.cyvonia.xdata.query.execute.AdvancedQueryNetwork;
import com.cyvonia.xdata.query.execute.ExecuteRegion;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;

@SuppressWarnings("unchecked")
public abstract class AdvancedQueryInitializer<TContextData, TNetwork extends AdvancedQueryNetwork<TContextData>> extends StructuredQueryInitializer<TContextData, TNetwork>{
	
	@Override
	protected void checkRelyings(IRelyingManager relyingMgr, ICompileContext<TContextData> context, IMessageMonitor monitor) {
		super.checkRelyings(relyingMgr, context, monitor);
		// Each region is handed to the superclass as a relying manager of its own, so relyings
		// declared inside a region are checked by the same rules as the statement's.
		if(relyingMgr instanceof IQueryRegionContainer){
			IQueryRegionContainer qrc = (IQueryRegionContainer)relyingMgr;
			for(int i = 0 ; i < qrc.getRegionCount() ; i ++){
				super.checkRelyings(qrc.getRegion(i), context, monitor);
			}
		}
	}
	
	@Override
	protected void doBuildNetwork(TNetwork network, IQueryRequest request, IQueryContext<TContextData> context, IQueryMonitor monitor){
		IQueryStatement[] statements = request.getStatements();
		for(int i = 0 ; i < statements.length ; i ++){
			// buildRegions must run first: redirectColumns looks up execute regions by name and
			// uses the result without a null check.
			this.buildRegions(network, statements[i], context, monitor);
			this.redirectColumns(network, statements[i], context, monitor);
		}
		super.doBuildNetwork(network, request, context, monitor);		
	}

	protected void buildRegions(final TNetwork network, IQueryStatement statement, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		// Statements that are not advanced have no regions, so nothing is registered for them.
		if(statement instanceof IAdvancedStatement){
			final IAdvancedStatement advStmt = (IAdvancedStatement)statement;
			//create regions
			for(int j = 0 ; j < advStmt.getRegionCount() ; j ++){
				IQueryRegion region = advStmt.getRegion(j);
				network.addExecuteRegion(region);
			}
		}
	}
	
	protected void redirectColumns(final TNetwork network, IQueryStatement statement, IQueryContext<TContextData> context, IMessageMonitor monitor) {
		for(int i = 0 ; i < statement.getColumnCount() ; i ++){
			IQueryColumn column = statement.getColumn(i);
			IQueryRegion qr = null;
			//first from column's FormulaSource, then from its FormulaNode
			IFormulaSource fs = column.getAdaptor(IFormulaSource.class);
			// The region reached through the formula source wins; the formula node is consulted
			// only when there is no source or its owner is not a region.
			if(fs != null && fs.getBelone() instanceof IQueryRegion){
				qr =  (IQueryRegion)fs.getBelone();
			}
			if(qr == null){
				IFormulaNode fn = column.getAdaptor(IFormulaNode.class);
				if(fn != null && fn.getBelone() instanceof IQueryRegion){
					qr =  (IQueryRegion)fn.getBelone();
				}
			}
			// Columns owned by no region stay only on the statement.
			if(qr != null){
				ExecuteRegion<TContextData> er = network.getExecuteRegion(qr.getName());
				er.columns.add(column);
			}
		}
	}

	@Override
	protected void buildDataAccess(IQueryStatement statement, IContainerVisitor<IQueryContext<TContextData>> builder, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		super.buildDataAccess(statement, builder, context, monitor);
		if(statement instanceof IAdvancedStatement){
			IAdvancedStatement advStmt = (IAdvancedStatement)statement;
			for(int i = 0 ; i < advStmt.getRegionCount() ; i ++){
				IQueryRegion region = advStmt.getRegion(i);
				// Regions are visited after the statement's own parts, so region elements are
				// built and ordered after those of the statement.
				region.accept(builder, context, monitor);
			}
		}
	}
	
	@Override
	protected void orderDataAccess(IQueryStatement statement, IContainerVisitor<IQueryContext<TContextData>> order, IQueryContext<TContextData> context, IQueryMonitor monitor){
		super.orderDataAccess(statement, order, context, monitor);
		if(statement instanceof IAdvancedStatement){
			IAdvancedStatement advStmt = (IAdvancedStatement)statement;
			for(int i = 0 ; i < advStmt.getRegionCount() ; i ++){
				IQueryRegion region = advStmt.getRegion(i);
				region.accept(order, context, monitor);
			}
		}
	}
}
