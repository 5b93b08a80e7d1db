/*
 * A stand-in for the hall/game servers, which can't be had here; this file holds card ranks, a small
 * card-type judge and the robots' simple rules for bidding and playing.
 */
package stub;

import java.util.ArrayList;
import java.util.List;

/** 牌号 1..52：点数 n%13（0 为 K，1 为 A），53 小王，54 大王 */
final class Cards {
	static final int OTHER = 0, SINGLE = 1, PAIR = 2, TRIPLE = 3, TRIPLE1 = 4, TRIPLE2 = 5, STRAIGHT = 6,
			PAIRS = 7, BOMB = 13, ROCKET = 14;

	private Cards() {
	}

	/** 大小：3..K = 3..13，A = 14，2 = 15，小王 16，大王 17 */
	static int rank(int card) {
		if (card == 53) {
			return 16;
		}
		if (card == 54) {
			return 17;
		}
		int v = card % 13;
		return v == 0 ? 13 : v == 1 ? 14 : v == 2 ? 15 : v;
	}

	private static int[] counts(Iterable<Integer> cards) {
		int[] c = new int[18];
		for (int x : cards) {
			c[rank(x)]++;
		}
		return c;
	}

	/** {牌型, 主牌最小点, 张数}；认不出的牌型（飞机、四带二等）为 OTHER，只有炸弹、王炸能压 */
	static int[] judge(int[] cards) {
		List<Integer> list = new ArrayList<>();
		for (int x : cards) {
			list.add(x);
		}
		int n = cards.length;
		int[] c = counts(list);
		int[] low = { -1, -1, -1, -1, -1 };
		int[] kinds = new int[5];
		for (int r = 3; r <= 17; r++) {
			if (c[r] > 0) {
				kinds[c[r]]++;
				if (low[c[r]] < 0) {
					low[c[r]] = r;
				}
			}
		}
		if (n == 1) {
			return new int[] { SINGLE, low[1], n };
		}
		if (n == 2 && c[16] == 1 && c[17] == 1) {
			return new int[] { ROCKET, 16, n };
		}
		if (n == 2 && kinds[2] == 1) {
			return new int[] { PAIR, low[2], n };
		}
		if (n == 3 && kinds[3] == 1) {
			return new int[] { TRIPLE, low[3], n };
		}
		if (n == 4 && kinds[4] == 1) {
			return new int[] { BOMB, low[4], n };
		}
		if (n == 4 && kinds[3] == 1) {
			return new int[] { TRIPLE1, low[3], n };
		}
		if (n == 5 && kinds[3] == 1 && kinds[2] == 1) {
			return new int[] { TRIPLE2, low[3], n };
		}
		if (n >= 5 && kinds[1] == n && run(c, low[1], n, 1)) {
			return new int[] { STRAIGHT, low[1], n };
		}
		if (n >= 6 && kinds[2] * 2 == n && run(c, low[2], n / 2, 2)) {
			return new int[] { PAIRS, low[2], n };
		}
		return new int[] { OTHER, 0, n };
	}

	/** 从 lo 起连续 len 个点各有 k 张，且不含 2 和王 */
	private static boolean run(int[] c, int lo, int len, int k) {
		if (lo < 3 || lo + len - 1 > 14) {
			return false;
		}
		for (int r = lo; r < lo + len; r++) {
			if (c[r] < k) {
				return false;
			}
		}
		return true;
	}

	/** 机器人叫分：按大牌和炸弹估一个力量值，不比当前最高分高就不叫 */
	static int bid(List<Integer> hand, int max) {
		int[] c = counts(hand);
		int s = c[17] * 4 + c[16] * 3 + c[15] * 2 + c[14];
		for (int r = 3; r <= 15; r++) {
			if (c[r] == 4) {
				s += 4;
			}
		}
		int want = s >= 10 ? 3 : s >= 7 ? 2 : s >= 4 ? 1 : 0;
		return want > max ? want : 0;
	}

	/** 机器人出牌：首出打最小点的全部同点牌；跟牌出能压过的最小牌，没有就炸，再没有就不出（空数组） */
	static int[] choose(List<Integer> hand, int[] last) {
		int[] c = counts(hand);
		if (last == null) {
			int r = 3;
			while (c[r] == 0) {
				r++;
			}
			return take(hand, r, c[r]);
		}
		int[] t = judge(last);
		for (int r = t[1] + 1; r <= 17 && t[0] != OTHER; r++) {
			int[] p = sameType(hand, c, t, r);
			if (p != null) {
				return p;
			}
		}
		if (t[0] != BOMB && t[0] != ROCKET) {
			for (int r = 3; r <= 15; r++) {
				if (c[r] == 4) {
					return take(hand, r, 4);
				}
			}
		}
		if (t[0] != ROCKET && c[16] == 1 && c[17] == 1) {
			return new int[] { 53, 54 };
		}
		return new int[0];
	}

	/** 以 r 为主牌点、与 t 同型同张数的一手牌，组不出为 null */
	private static int[] sameType(List<Integer> hand, int[] c, int[] t, int r) {
		switch (t[0]) {
		case SINGLE:
			return c[r] >= 1 ? take(hand, r, 1) : null;
		case PAIR:
			return r <= 15 && c[r] >= 2 ? take(hand, r, 2) : null;
		case TRIPLE:
			return r <= 15 && c[r] >= 3 ? take(hand, r, 3) : null;
		case TRIPLE1:
		case TRIPLE2: {
			int k = t[0] == TRIPLE1 ? 1 : 2;
			if (r > 15 || c[r] < 3) {
				return null;
			}
			for (int q = 3; q <= (k == 1 ? 17 : 15); q++) {
				if (q != r && c[q] >= k) {
					return join(take(hand, r, 3), take(hand, q, k));
				}
			}
			return null;
		}
		case STRAIGHT:
		case PAIRS: {
			int k = t[0] == STRAIGHT ? 1 : 2, len = t[2] / k;
			if (!run(c, r, len, k)) {
				return null;
			}
			int[] p = new int[0];
			for (int q = r; q < r + len; q++) {
				p = join(p, take(hand, q, k));
			}
			return p;
		}
		case BOMB:
			return r <= 15 && c[r] == 4 ? take(hand, r, 4) : null;
		default:
			return null;
		}
	}

	private static int[] take(List<Integer> hand, int rank, int n) {
		int[] p = new int[n];
		int i = 0;
		for (int x : hand) {
			if (i < n && rank(x) == rank) {
				p[i++] = x;
			}
		}
		return p;
	}

	private static int[] join(int[] a, int[] b) {
		int[] p = new int[a.length + b.length];
		System.arraycopy(a, 0, p, 0, a.length);
		System.arraycopy(b, 0, p, a.length, b.length);
		return p;
	}
}
