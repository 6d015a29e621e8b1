pack /2.pak
map 2,/t.png
pos 76,150
npc 76,70,11,/n.png,/owner.s
npc 24,110,1,/n.png,/guest.s
