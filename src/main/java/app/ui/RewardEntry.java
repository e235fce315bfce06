/*
 * Carries one reward's kind, amount and count, which the constructor sets for package code to
 * read.
 */
package app.ui;

public final class RewardEntry {
   short count;
   byte kind;
   int amount;

   public RewardEntry(byte kind, int amount, short count) {
      this.kind = kind;
      this.amount = amount;
      this.count = count;
   }
}
