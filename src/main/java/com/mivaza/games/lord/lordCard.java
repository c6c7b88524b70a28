/*
 * Classifies a hand of card values into a play type, and orders a hand into the layout that
 * classification expects. A card's rank is its value divided by 4, so values 0 to 3 share rank 0.
 * CardOrder sorts a Vector in place so that larger groups of equal rank come first, each in
 * falling value. getType's checks rely on that layout: equal ranks adjacent, ranks falling left to
 * right, and triples or fours before their attached cards. getType returns a LORD_TYPE constant,
 * the plane constant plus a rank, or 0 when no pattern matches.
 */
package com.mivaza.games.lord;

import java.util.Vector;

class lordCard
{
  /**
   * Codes that getType returns. A plane instead returns LORD_TYPE_PLANE plus the rank of its
   * lowest triple, so plane results are this base plus a small rank.
   */
  static final int LORD_TYPE_MISSILE = 1100;

  static final int LORD_TYPE_BOMB = 1000;

  static final int LORD_TYPE_ONECARD = 900;

  static final int LORD_TYPE_TWOCARD = 800;

  static final int LORD_TYPE_THREECARD = 700;

  static final int LORD_TYPE_THREEANDONE = 600;

  static final int LORD_TYPE_ONEARRANGE = 500;

  static final int LORD_TYPE_TWOARRANGE = 400;

  static final int LORD_TYPE_THREEARRANGE = 300;

  static final int LORD_TYPE_PLANE = 200;

  static final int LORD_TYPE_FOURANDTWO = 100;

  public lordCard()
  {
  }

  public int getType(Integer[] cards)
  {
    // Hands of one to five cards are settled in the switch. Longer hands fall through to the tests
    // below, which run in order, and the first match wins.
    int arrayLength = cards.length;
    if ((cards == null) || (arrayLength == 0))
      return 0;
    int nReturn = 0;
    switch (arrayLength)
    {
    case 1:
      return LORD_TYPE_ONECARD;
    case 2:
      // Two cards of the same rank are a pair; if that shared rank is 13, the result becomes
      // LORD_TYPE_MISSILE instead.
      if (cards[0].intValue() / 4 == cards[1].intValue() / 4)
        nReturn = LORD_TYPE_TWOCARD;
      if ((cards[0].intValue() / 4 == cards[1].intValue() / 4) && (cards[0].intValue() / 4 == 13))
      {
        nReturn = LORD_TYPE_MISSILE;
      }return nReturn;
    case 3:
      // Counts neighbours of equal rank. For three cards the count reaches 3 only when all three
      // share a rank.
      int nCount = 1;
      for (int j = 1; j < 3; j++)
        if (cards[(j - 1)].intValue() / 4 == cards[j].intValue() / 4)
          nCount++;
      if (nCount == 3)
        nReturn = LORD_TYPE_THREECARD;
      return nReturn;
    case 4:
      nCount = 1;
      for (int j = 1; j < 4; j++)
        if (cards[(j - 1)].intValue() / 4 == cards[j].intValue() / 4)
          nCount++;
      // Two pairs also have three equal neighbours; only a triple has its middle two equal.
      if ((nCount == 3) && (cards[1].intValue() / 4 == cards[2].intValue() / 4))
        nReturn = LORD_TYPE_THREEANDONE;
      if (nCount == 4)
        nReturn = LORD_TYPE_BOMB;
      return nReturn;
    case 5:
      nCount = 1;
      // A straight needs each rank exactly one below the one before, e.g. ranks 7,6,5,4,3 give
      // nCount 5. Any card of rank 12 then zeroes the count.
      for (int j = 1; j < 5; j++)
        if (cards[(j - 1)].intValue() / 4 - cards[j].intValue() / 4 == 1)
          nCount++;
      if (nCount == 5)
        for (int j = 0; j < 5; j++)
          if (cards[j].intValue() / 4 == 12)
            nCount = 0;
      if (nCount == 5)
        return LORD_TYPE_ONEARRANGE;
      // Otherwise the five cards may be a triple followed by a pair, e.g. ranks 9,9,9,4,4, which
      // also returns LORD_TYPE_THREEANDONE.
      nCount = 1;
      for (int j = 1; j < 3; j++)
        if (cards[0].intValue() / 4 == cards[j].intValue() / 4)
          nCount++;
      if ((nCount == 3) && (cards[3].intValue() / 4 == cards[4].intValue() / 4))
        nReturn = LORD_TYPE_THREEANDONE;
      return nReturn;
    }
    // Six or more cards: the same straight test as for five comes first.
    int nCount = 1;
    for (int j = 1; j < arrayLength; j++)
      if (cards[(j - 1)].intValue() / 4 - cards[j].intValue() / 4 == 1)
        nCount++;
    if (nCount == arrayLength)
      for (int j = 0; j < arrayLength; j++)
        if (cards[j].intValue() / 4 == 12)
          nCount = 0;
    if (nCount == arrayLength)
      return LORD_TYPE_ONEARRANGE;
    boolean flag;

    // Consecutive pairs: each odd index must match the card before it and must not be rank 12.
    // Each pair must then be one rank below the previous pair, e.g. 5,5,4,4,3,3.
    if (arrayLength % 2 == 0)
    {
      flag = false;
      for (int j = 1; j < arrayLength; j += 2)
        if ((cards[j].intValue() / 4 != cards[(j - 1)].intValue() / 4) || (cards[j].intValue() / 4 == 12))
          flag = true;
      if (!flag)
        for (int j = 2; j < arrayLength; j += 2)
          if (cards[(j - 1)].intValue() / 4 - cards[j].intValue() / 4 != 1)
            flag = true;
      if (!flag)
        return LORD_TYPE_TWOARRANGE;
    }
    // Consecutive triples, each one rank below the one before; rank 12 may not take part.
    if (arrayLength % 3 == 0)
    {
      flag = false;
      for (int j = 2; j < arrayLength; j += 3)
        if ((cards[j].intValue() / 4 != cards[(j - 1)].intValue() / 4) || (cards[(j - 1)].intValue() / 4 != cards[(j - 2)].intValue() / 4) || (cards[j].intValue() / 4 == 12))
          flag = true;
      if (!flag)
        for (int j = 3; j < arrayLength; j += 3)
          if (cards[(j - 1)].intValue() / 4 - cards[j].intValue() / 4 != 1)
            flag = true;
      if (!flag)
        return LORD_TYPE_THREEARRANGE;
    }
    // A four of a kind must lead the hand. Six cards accept any two extra cards; eight cards need
    // the extras to be pairs at indexes 4–5 and 6–7.
    if ((arrayLength == 6) || (arrayLength == 8))
    {
      nCount = 1;
      for (int j = 1; j < arrayLength; j++)
        if (cards[0].intValue() / 4 == cards[j].intValue() / 4)
          nCount++;
      if ((nCount == 4) && (arrayLength == 6))
        return LORD_TYPE_FOURANDTWO;
      if ((nCount == 4) && (cards[4].intValue() / 4 == cards[5].intValue() / 4) && (cards[6].intValue() / 4 == cards[7].intValue() / 4))
      {
        return LORD_TYPE_FOURANDTWO;
      }

    }

    // Planes: consecutive triples followed by one single or one pair per triple; rank 12 may not
    // take part in the triples.
    if ((arrayLength == 8) || (arrayLength == 10) || (arrayLength == 12) || (arrayLength == 15) || (arrayLength == 16) || (arrayLength == 20))
    {
      // number of leading cards that form the consecutive triples
      int tripleEnd = 0;
      // tripleEnd is the number of leading cards held by the triples: 8, 12 and 16 leave 6, 9 and
      // 12 with singles after them, while 10, 15 and 20 leave 6, 9 and 12 with pairs after them.
      switch (arrayLength)
      {
      case 8:
        tripleEnd = arrayLength - 2;
        break;
      case 10:
        tripleEnd = arrayLength - 4;
        break;
      case 12:
        tripleEnd = arrayLength - 3;
        break;
      case 15:
        tripleEnd = arrayLength - 6;
        break;
      case 16:
        tripleEnd = arrayLength - 4;
        break;
      case 20:
        tripleEnd = arrayLength - 8;
      }

      flag = false;
      int lastTriple = 0;
      // lastTriple ends on the last index of the lowest triple. For 8 cards, j takes 2 and 5, so
      // the result uses the rank of cards[5].
      for (int j = 2; j < tripleEnd; j += 3)
      {
        lastTriple = j;
        if ((cards[j].intValue() / 4 != cards[(j - 1)].intValue() / 4) || (cards[(j - 1)].intValue() / 4 != cards[(j - 2)].intValue() / 4) || (cards[j].intValue() / 4 == 12))
          flag = true;
      }
      if (!flag)
        for (int j = 3; j < tripleEnd; j += 3)
          if (cards[(j - 1)].intValue() / 4 - cards[j].intValue() / 4 != 1)
            flag = true;
      if (flag)
        return nReturn;
      // Attached singles need no further test; attached pairs are checked explicitly in the
      // branches below.
      if ((arrayLength == 8) || (arrayLength == 12) || (arrayLength == 16))
        return LORD_TYPE_PLANE + cards[lastTriple].intValue() / 4;
      if (arrayLength == 10)
      {
        if ((cards[6].intValue() / 4 == cards[7].intValue() / 4) && (cards[8].intValue() / 4 == cards[9].intValue() / 4))
        {
          return LORD_TYPE_PLANE + cards[lastTriple].intValue() / 4;
        }
      }
      else if (arrayLength == 15)
      {
        if ((cards[9].intValue() / 4 == cards[10].intValue() / 4) && (cards[11].intValue() / 4 == cards[12].intValue() / 4) && (cards[13].intValue() / 4 == cards[14].intValue() / 4))
        {
          return LORD_TYPE_PLANE + cards[lastTriple].intValue() / 4;
        }
      }
      else if (arrayLength == 20)
      {
        int k = 0;
        // For 20 cards, the pairs at indexes 12–13 through 18–19 are checked from the end, and all
        // four must match.
        for (int j = 19; j >= 13; j -= 2)
          if (cards[j].intValue() / 4 == cards[(j - 1)].intValue() / 4)
            k++;
        if (k == 4)
          return LORD_TYPE_PLANE + cards[lastTriple].intValue() / 4;
      }
    }
    return nReturn;
  }

  /**
   * Sorts ascending, weights each group so it sorts by size, sorts again, then writes back in
   * reverse for descending order. A four gets +300, a three +200, a two +100, a single 0, and a 52
   * beside a 53 gets +400. Example: values 8,9,10,20 become 208,209,210,20, sort to
   * 20,208,209,210, and are written back as 10,9,8,20.
   */
  public void CardOrder(Vector vCard)
  {
    if (vCard.size() > 1)
    {
      Integer[] cards = new Integer[vCard.size()];
      vCard.copyInto(cards);
      QuickSort(cards, 0, cards.length - 1);
      // weight groups of equal rank (and the jokers) so they sort together
      for (int k = cards.length - 1; k >= 0; k--)
        if ((cards[k].intValue() == 53) && (cards[(k - 1)].intValue() == 52))
        {
          cards[k] = new Integer(cards[k].intValue() + 400);
          cards[(k - 1)] = new Integer(cards[(k - 1)].intValue() + 400);
          k--;
        }
        else
        {
          // Tries j from 3 down to 0; the first j where card k-j has the same rank as card k marks
          // a group of j+1 cards ending at k. Because j = 0 always matches, k always moves past
          // the group.
          for (int j = 3; j >= 0; j--)
            if ((k >= j) && (cards[(k - j)].intValue() / 4 == cards[k].intValue() / 4))
            {
              for (int i = 0; i <= j; i++)
                cards[(k - i)] = new Integer(cards[(k - i)].intValue() + j * 100);
              k -= j;
              break;
            }

        }

      QuickSort(cards, 0, cards.length - 1);
      // Fills the Vector from the highest array element down, which gives descending order. The %
      // 100 strips the weights, which restores the original only for values below 100.
      for (int k = cards.length - 1; k >= 0; k--)
        vCard.setElementAt(new Integer(cards[k].intValue() % 100), cards.length - k - 1);
    }
  }

  /**
   * Sorts cards[low..high] in place by ascending int value; a range of one or no elements returns
   * at once.
   */
  void QuickSort(Integer[] cards, int low, int high)
  {
    int pivot = 0;
    int i = low;
    int j = high;
    if (high > low)
    {
      // Takes the middle element as pivot. The bound checks keep i and j inside low..high while
      // they scan.
      pivot = cards[((low + high) / 2)].intValue();
      while (i <= j)
      {
        while ((i < high) && (cards[i].intValue() < pivot))
          i++;
        while ((j > low) && (cards[j].intValue() > pivot))
          j--;
        if (i <= j)
        {
          swap(cards, i, j);
          i++;
          j--;
        }
      }
      if (low < j)
        QuickSort(cards, low, j);
      if (i < high)
        QuickSort(cards, i, high);
    }
  }

  private void swap(Integer[] cards, int i, int j)
  {
    Integer card = cards[i];
    cards[i] = cards[j];
    cards[j] = card;
  }
}
