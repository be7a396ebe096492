/*
 * Helpers for check state and delete marks on VideoBean nodes. The check helpers treat beans as a
 * tree through parent and childrenNodes. A change is applied to a node and its whole subtree, and
 * then each ancestor is recomputed as checked only when all its children are checked. Only nodes
 * whose isClickalbe is true change state, and catalogType 2 nodes are also mirrored into an
 * optional checked list. The rest are list queries plus the toggle behind the adapter's delete
 * checkmark.
 */
package com.elnelio.downloadvideo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnelio.shucheng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共类
 */
public class VideoUtil {
	/**
	 *设置父目录下子目录是否被选中
	 * @param bean
	 * @param isChecked
	 * @param isClickable
	 * @param checkedList
	 */
	public static void setNodeChecked(VideoBean bean,
			boolean isChecked, boolean isClickable,
			List<VideoBean> checkedList) {
		
		// The node is set here and again at the start of setChildrenNodeChecked. The second pass
		// changes nothing more: an already checked type 2 node is skipped, an uncheck repeats the
		// same removal and values, and a node just made non-clickable is skipped.
		setCheckedList(bean, isChecked, isClickable, checkedList);
		
		setChildrenNodeChecked(bean,isChecked,isClickable,checkedList);
		// 设置所有的父节点是否选中		
		setParentNodeChecked(bean, isClickable);

	}
	
	private static void setChildrenNodeChecked(VideoBean bean,
			boolean isChecked, boolean isClickable,
			List<VideoBean> checkedList) {
		
		setCheckedList(bean, isChecked, isClickable, checkedList);
		
		// Recursion depth equals the subtree's height.
		if (!bean.isLeaf()) {
			for (VideoBean b : bean.childrenNodes) {				
				setChildrenNodeChecked(b, isChecked, isClickable, checkedList);
			}
		}
	}
	
	/**
	 * Walks up from bean to the root. Each parent becomes checked only if all its children are
	 * checked. The parent is clickable when any child is unchecked; otherwise it takes the carried
	 * isClickable, which turns true once a scanned child is clickable and stays true for every
	 * higher ancestor. Example: both children checked, the first non-clickable and the second
	 * clickable, carried value false, gives a parent that is checked and clickable.
	 */
	public static void setParentNodeChecked(VideoBean bean,boolean isClickable) {
		
		if (!bean.isRoot()) {
			VideoBean rootNode = bean.parent;
			boolean isAllChecked = true;
			for (int j = 0; j < rootNode.childrenNodes.size(); j++) {
				
				if (rootNode.childrenNodes.get(j).isClickalbe) {
					isClickable = true;
				}
				if (!rootNode.childrenNodes.get(j).isCheck) {
					isAllChecked = false;
					isClickable = true;
					break;
				}
			}
			if (isAllChecked) {
					rootNode.isCheck = true;
					rootNode.isClickalbe = isClickable;
			}else{
				rootNode.isCheck = false;
				rootNode.isClickalbe = true;
			}
			
			setParentNodeChecked(rootNode,isClickable);
		}
	}
	
	/**
	 * Unlike the other overload, this recomputes the given node itself, starting with clickable
	 * false, and then moves on to its parent. An unchecked child breaks before its own clickable
	 * flag is read, but that branch sets clickable to true anyway.
	 */
	public static void setParentNodeChecked(VideoBean rootNode) {			
			boolean isAllChecked = true;
			boolean isClickable=false;
			for (int j = 0; j < rootNode.childrenNodes.size(); j++) {
				
				if (!rootNode.childrenNodes.get(j).isCheck) {
					isAllChecked = false;
					break;
				}
				
				if (rootNode.childrenNodes.get(j).isClickalbe) {
					isClickable = true;	
				}
			}
			if (isAllChecked) {
					rootNode.isCheck = true;
					rootNode.isClickalbe = isClickable;
			}else{
				rootNode.isCheck = false;
				rootNode.isClickalbe = true;
			
			}		
			
			if (!rootNode.isRoot()) {
				setParentNodeChecked(rootNode.parent);
			}

		
	}
	/**
	 * Does nothing for a non-clickable node. For catalogType 2, checking adds to checkedList only
	 * on the step from unchecked to checked, so repeated checks add no duplicates. Unchecking
	 * calls remove whether or not the node was listed. A null checkedList only skips the list
	 * update.
	 */
	private static void setCheckedList(VideoBean itemBean,boolean isCheck,boolean isClickable,List<VideoBean> checkedList){
		if (2 == itemBean.catalogType) {	
			if (itemBean.isClickalbe) {
				if (isCheck) {
					if (!itemBean.isCheck) {
						itemBean.isCheck = isCheck;
						itemBean.isClickalbe = isClickable;
						// 若该目录是叶子节点则添加进被选中的目录列表里
						if (null != checkedList) {
							checkedList.add(itemBean);
						}
					}
				} else {
					// 若该目录是叶子节点则从被选中的目录列表里删除
					if (null != checkedList) {
						checkedList.remove(itemBean);
					}
					itemBean.isCheck = isCheck;
					itemBean.isClickalbe = isClickable;
				}
			}		
		}else{
			if (itemBean.isClickalbe) {
				itemBean.isCheck = isCheck;
				itemBean.isClickalbe = isClickable;				
			}
		}
		
	}
	/**
	 * 全选
	 * @param videoList
	 * @param isChecked
	 * @param checkedList
	 */
	public static void setAllCheck(List<VideoBean> videoList,boolean isChecked,List<VideoBean> checkedList){
		// Passes each root's current clickable flag, so nodes that change stay clickable.
		// Non-clickable nodes are left untouched by setCheckedList. Non-root entries are reached
		// only through their roots' childrenNodes.
		for(VideoBean itemBean:getRootNodes(videoList)){					
			setCheckedList(itemBean, isChecked, itemBean.isClickalbe, checkedList);
			
			setChildrenNodeChecked(itemBean,isChecked,itemBean.isClickalbe,checkedList);	
		}
	}
	/**
	 * 获得根节点目录列表
	 * @param nodes
	 * @return
	 */
	public static List<VideoBean> getRootNodes(List<VideoBean> nodes) {
		// A null or empty input gives a new empty list.
		List<VideoBean> rootNodes = new ArrayList<VideoBean>();
		if (null != nodes && nodes.size() > 0) {
			for (VideoBean node : nodes) {
				if (node.isRoot()) {
					rootNodes.add(node);
				}
			}
		} else {
			return rootNodes;
		}
		return rootNodes;
	}
	
	/**
	 * 获得真正的子目录列表，即父目录前的那个目录
	 * @param nodes
	 * @return
	 */
	public static List<VideoBean> getCatalogNodes(List<VideoBean> nodes) {
		// Keeps catalogType 1 nodes and drops a node's parent once a type 1 child is met, so
		// mostly the innermost type 1 nodes remain. This depends on order: a parent listed after
		// its child is not removed. Example: [P, C], both type 1 and C.parent being P, gives [C].
		List<VideoBean> rootNodes = new ArrayList<VideoBean>();
		for (VideoBean node : nodes) {
			if (node.catalogType == 1) {
				rootNodes.add(node);
				if(!node.isRoot()){
					rootNodes.remove(node.parent);
				}
				
			}
		}
		return rootNodes;
	}
	
	
	/**
	 * 判断视频是否全选
	 * 
	 * @param vcList
	 * @return
	 */
	public static boolean isAllCheck(List<VideoBean> vcList) {
		// A null or empty list counts as not all checked.
		boolean isAllCheck = true;
		if (null != vcList && vcList.size() > 0) {
			for (VideoBean itemBean : vcList) {
				if (!itemBean.isCheck) {
					isAllCheck = false;
					return isAllCheck;
				}
			}
		}else{
			return false;
		}
		return isAllCheck;
	}
	
	/**
	 * Same rule as isAllCheck, applied to the isDelete mark.
	 */
	public static boolean isAllDeleteCheck(List<VideoBean> vcList) {
		boolean isAllCheck = true;
		if (null != vcList && vcList.size() > 0) {
			for (VideoBean itemBean : vcList) {
				if (!itemBean.isDelete) {
					isAllCheck = false;
					return isAllCheck;
				}
			}
		}else{
			return false;
		}
		return isAllCheck;
	}
	
	public static boolean isAllCheckClickAble(List<VideoBean> vcList) {
		// Returns true when any entry is clickable, and also for a null or empty list. It is false
		// only for a non-empty list with no clickable entry.
		boolean isAllCheckClickAble = false;
		if (null != vcList && vcList.size() > 0) {
			for (VideoBean itemBean : vcList) {
				if (itemBean.isClickalbe) {
					isAllCheckClickAble = true;
					return isAllCheckClickAble;
				}
			}
		}else{
			return true;
		}
		return isAllCheckClickAble;
	}
	
	/**
	 * 添加删除视频
	 * @param deleteList
	 * @param deleteBean
	 * @param checkView
	 * @param deleteButton
	 * @param mContext
	 */
	public static void AddDeleteVideo(List<VideoBean> deleteList,VideoBean deleteBean,View checkView,TextView deleteButton,Context mContext){
		// Membership is tested with contains and remove, so it follows VideoBean's equals, and a
		// second tap takes the bean back out. When given, checkView must be an ImageView.
		// deleteButton must be non-null; its label becomes the delete string followed by the
		// count, so three selected beans add "(3)".
		if(deleteList.contains(deleteBean)){
			deleteList.remove(deleteBean);
			deleteBean.isDelete = false;
			if(checkView != null){
				((ImageView)checkView).setImageResource(R.drawable.v_checkmark_gray);
			}
		}else{
			deleteList.add(deleteBean);
			deleteBean.isDelete = true;
			if(checkView != null){
				((ImageView)checkView).setImageResource(R.drawable.v_checkmark_red);
			}
		}
		if(deleteList.size()>0){
			deleteButton.setText(mContext.getResources().getString(R.string.v_delete)+"("+deleteList.size()+")");
		}else{
			deleteButton.setText(mContext.getResources().getString(R.string.v_delete));
		}
	}

	
}
