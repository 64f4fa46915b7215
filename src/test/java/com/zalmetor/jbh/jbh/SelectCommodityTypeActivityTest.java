/*
 * Tests the two-level commodity type picker and the beauty and maintenance category screens; each
 * leads to the CommodityBuyActivity grid. names() joins a list's cell texts, and listOf() opens
 * the grid from an intent and reports its title followed by its item ids. noTypes swaps the
 * backend's types for an empty array under the data lock and puts the old array back in a finally
 * block.
 */
package com.zalmetor.jbh.jbh;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

import static com.zalmetor.jbh.jbh.Lists.*;
import static org.junit.Assert.assertEquals;

public class SelectCommodityTypeActivityTest extends ServerTest {

	private static String names(ListView list, int id) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows(list); i++) {
			// Positions 0 to rows-1 are joined with single spaces, e.g. "汽车美容 汽车保养 活动专区".
			s.append(i == 0 ? "" : " ").append(cell(list, i, id));
		}
		return s.toString();
	}

	/** The commodity list a type row's intent opens: its title and commodity ids. */
	private static String listOf(Intent intent) throws Exception {
		// The target class is checked before start(), because start() calls setClass and would
		// hide a wrong target.
		assertEquals(CommodityBuyActivity.class.getName(), intent.getComponent().getClassName());
		CommodityBuyActivity activity = start(CommodityBuyActivity.class, intent);
		GridView grid = (GridView) activity.findViewById(R.id.commodity_buy_grid_view);
		waitFor(() -> rows(grid) > 0);
		StringBuilder s = new StringBuilder(text(activity, R.id.head_title));
		for (int i = 0; i < rows(grid); i++) {
			s.append(" ").append(grid.getAdapter().getItemId(i));
		}
		return s.toString();
	}

	/** The parents, the chosen parent's children, a child's commodity list. */
	@Test
	public void parentThenChild() throws Exception {
		SelectCommodityTypeActivity activity = start(SelectCommodityTypeActivity.class);
		ListView parents = (ListView) activity.findViewById(R.id.commodity_type_list_view1);
		ListView children = (ListView) activity.findViewById(R.id.commodity_type_list_view2);
		waitFor(() -> rows(parents) == 3);
		assertEquals("汽车美容 汽车保养 活动专区", names(parents, R.id.commodity_type_list_itme_name));
		// Before any tap, the children shown are those of the first parent.
		assertEquals("精致洗车 打蜡镀晶 内饰清洗", names(children, R.id.commodity_type_child_list_item_name));
		tap(parents, 1);
		assertEquals("机油保养 空调保养 轮胎", names(children, R.id.commodity_type_child_list_item_name));
		// getChildAt reads the row view on screen, not one built anew, so it carries the text
		// color the tap applied.
		TextView chosen = (TextView) parents.getChildAt(1).findViewById(R.id.commodity_type_list_itme_name);
		assertEquals(activity.getResources().getColor(R.color.red), chosen.getCurrentTextColor());
		tap(children, 1);
		Intent next = next(activity);
		// The chosen child's id, 11, is passed as the long extra "ctid"; the default 0 would show
		// that it was missing.
		assertEquals(11L, next.getLongExtra("ctid", 0));
		assertEquals("空调保养 413 414", listOf(next));
	}

	/** No types at all end the loading with both lists empty. */
	@Test
	public void noTypes() throws Exception {
		JSONArray types;
		synchronized (server.data()) {
			types = server.data().getJSONArray("types");
			// The old array is kept and replaced under the lock, because the backend's threads
			// read server.data().
			server.data().put("types", new JSONArray());
		}
		try {
			SelectCommodityTypeActivity activity = start(SelectCommodityTypeActivity.class);
			// The loading view turning GONE shows that the empty answer was handled, not still
			// pending.
			waitFor(() -> activity.findViewById(R.id.commodity_type_loading).getVisibility() == View.GONE);
			assertEquals(0, rows((ListView) activity.findViewById(R.id.commodity_type_list_view1)));
			assertEquals(0, rows((ListView) activity.findViewById(R.id.commodity_type_list_view2)));
		} finally {
			synchronized (server.data()) {
				server.data().put("types", types);
			}
		}
	}

	/** Beauty and maintenance categories; a category opens its commodity list. */
	@Test
	public void beautyAndMaintenance() throws Exception {
		// The "activity" extra chooses the screen: "Maintenance" gives 保养项目 and "Beauty" gives
		// 美容项目, each with the same three children as its parent type above.
		MaintenanceAndBeautyActivity activity = start(MaintenanceAndBeautyActivity.class, new Intent().putExtra("activity", "Maintenance"));
		ListView list = (ListView) activity.findViewById(R.id.maintenance_and_beauty_list_view);
		waitFor(() -> rows(list) == 3);
		assertEquals("保养项目 机油保养 空调保养 轮胎", text(activity, R.id.head_title) + " " + names(list, R.id.maintenance_and_beauty_list_item_name));

		activity = start(MaintenanceAndBeautyActivity.class, new Intent().putExtra("activity", "Beauty"));
		ListView beauty = (ListView) activity.findViewById(R.id.maintenance_and_beauty_list_view);
		waitFor(() -> rows(beauty) == 3);
		assertEquals("美容项目 精致洗车 打蜡镀晶 内饰清洗", text(activity, R.id.head_title) + " " + names(beauty, R.id.maintenance_and_beauty_list_item_name));
		tap(beauty, 1);
		// Row 1 of the beauty list, 打蜡镀晶, opens a grid of items 303 and 304.
		assertEquals("打蜡镀晶 303 304", listOf(next(activity)));
	}
}
