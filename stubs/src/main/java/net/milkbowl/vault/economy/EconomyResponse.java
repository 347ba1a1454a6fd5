// Stand-in for Vault's economy.
package net.milkbowl.vault.economy;

public class EconomyResponse {
}
