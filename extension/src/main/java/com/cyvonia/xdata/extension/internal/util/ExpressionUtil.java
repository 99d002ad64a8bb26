/*
 * Walks the syntax tree of a compiled formula once. It gathers the referenced formula nodes and
 * formula macros into caller lists and works out the single query block the formula belongs to. A
 * BlockHolder seeded with the expression's own block flows down the tree, and references without
 * statistics start holders of their own, which are merged into the parent on exit. A conflict
 * between two different regions is recorded as a problem and thrown once the walk ends.
 */
package com.cyvonia.xdata.extension.internal.util;

import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.expression.nodes.FunctionNode;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeVisitor;
import com.cyvonia.xdata.IAccessableFormulaNode;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.extension.internal.CompiledExpression;
import com.cyvonia.xdata.extension.internal.FormulaMacroAdaptor;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.problem.ProblemException;

import java.util.List;

public class ExpressionUtil {
    /**
     * 收集公式节点和公式宏到列表中，并返回公式所属的块
     */
    public static <TContextData> IQueryBlock collectFormulaNodes(List<IFormulaNode> formulaNodes, List<FunctionNode> formulaMacros, CompiledExpression ce) throws ProblemException {
        // The caller's lists are appended to, not cleared, and the walk runs to the end even after
        // a conflict is recorded.
        BlockHolder blockHolder = ce.getAstRoot().accept(
                new NodeVisitor<BlockHolder, Object>() {

                    @Override
                    public BlockHolder enterGenaral(Node node, BlockHolder parentResult, Object data) {
                        return parentResult;
                    }
                    
                    @Override
                    public BlockHolder exitGenaral(Node node, BlockHolder parentResult, BlockHolder thisResult, Object data) {
                        //如果父返回值和孩子返回值不一致，需要进行判断
                        if(parentResult != null && parentResult != thisResult) {
                            //父节点没有判断过
                            if(parentResult.block == null) {
                                // Assigning copies the child's problem too, so a conflict found
                                // deeper travels upward.
                                parentResult.assign(thisResult);
                            //父孩子都进行过判断 并且孩子是region
                            } else if(thisResult.block instanceof IQueryRegion) {
                                //如果父为region 则进行判断
                                if(parentResult.block instanceof IQueryRegion) {
                                    //判断区域一致性
                                    if(!thisResult.block.equals(parentResult.block)) {
                                        // Only the first conflict is kept. Example: the parent
                                        // holds plain block B, a first child brings region R1 and
                                        // replaces B, and a second child brings R2; R1 and R2 are
                                        // not equal, so the error is recorded and later thrown.
                                        if (parentResult.problem == null) {
                                            parentResult.problem = ProblemUtil.createError(XData.PROBLEM_KIND_COMPILE, ProblemConstants.ERROR_CONFLICT_BLOCK,
                                                    "无法处理跨多个区域的公式，请检查公式配置。", ce, this);
                                        }
                                    }
                                //如果父为块  则进行赋值
                                }else {
                                    // A region replaces a plain block, while a non-region child
                                    // block never replaces a block the parent already has.
                                    parentResult.assign(thisResult);
                                }
                            }
                            return parentResult;
                        }
                        return thisResult;
                    }

                    @Override
                    public BlockHolder enterDynamicDataNode(DynamicDataNode node,
                            BlockHolder parentResult, Object data) {
                        IAccessableFormulaNode accessable = node.getAdaptor(IAccessableFormulaNode.class);
                        if(accessable != null) {
                            formulaNodes.add(accessable);
                            //统计类型为0时，以节点所属块作为结果
                            if(accessable.getStatisticKind() == XData.STAT_KIND_NONE) {
                                // Only plain references fix a block; nodes with a statistic kind
                                // are still collected but leave the parent holder in place.
                                return new BlockHolder(accessable.getBelone());
                            }
                        } else {
                            // References that are not accessable are collected through their
                            // IFormulaNode adaptor when one exists, and they never affect the
                            // block.
                            IFormulaNode fn = node.getAdaptor(IFormulaNode.class);
                            if(fn != null) {
                                formulaNodes.add(fn);
                            }
                        }
                        return parentResult;
                    }

                    @Override
                    public BlockHolder enterFunctionNode(FunctionNode node, BlockHolder parentResult, Object data) {
                        // Only functions backed by FormulaMacroAdaptor count as macros, and the
                        // function node itself is stored.
                        if(node.getFunction() instanceof FormulaMacroAdaptor) {
                            formulaMacros.add(node);
                        } 
                        return parentResult;
                    }
                },
                new BlockHolder(ce.getBelone()), null);
        
        // The block is returned only when no conflict was found; it is null if neither the
        // expression nor any reference supplied one.
        if (blockHolder.problem != null) {
            throw new ProblemException(blockHolder.problem);
        }
        return blockHolder.block;
    }

}
