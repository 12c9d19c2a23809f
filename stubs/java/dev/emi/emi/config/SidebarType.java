// Stand-in for EMI's SidebarType: what a sidebar panel shows.
package dev.emi.emi.config;

public enum SidebarType { INDEX, FAVORITES }
