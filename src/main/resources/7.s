pack /7.pak
map 7,/t.png
pos 76,150
npc 76,70,11,/n.png,/owner.s
npc 24,110,1,/n.png,/guest.s
npc 130,110,12,/n.png,/girl.s
